// Stand-in for RxDownload3's Succeed status (zlc.season.rxdownload3, not served by any registry): not the library itself.
package zlc.season.rxdownload3.core;

/** The whole file is saved. */
public class Succeed extends Status {
    public Succeed(Status status) {
        super(status.getDownloadSize(), status.getTotalSize());
    }
}
