// Stand-in for RxDownload3's Downloading status (zlc.season.rxdownload3, not served by any registry): not the library itself.
package zlc.season.rxdownload3.core;

/** Bytes are arriving; sent again as they do. */
public class Downloading extends Status {
    public Downloading(Status status) {
        super(status.getDownloadSize(), status.getTotalSize());
    }
}
