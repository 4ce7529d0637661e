// Stand-in for RxDownload3's ApkInstallExtension (zlc.season.rxdownload3, not served by any registry): not the
// library itself; see Extension.
package zlc.season.rxdownload3.extension;

public class ApkInstallExtension implements Extension {
}
