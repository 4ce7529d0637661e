// Stand-in for RxDownload3's extension type (zlc.season.rxdownload3, not served by any registry):
// not the library itself.
package zlc.season.rxdownload3.extension;

/**
 * An add-on registered through DownloadConfig.Builder.addExtension. The stand-in registers the
 * classes and runs none of them: nothing in this app downloads an APK, the only files they act on.
 */
public interface Extension {
}
