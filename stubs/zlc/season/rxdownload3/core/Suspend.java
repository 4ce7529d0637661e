// Stand-in for RxDownload3's Suspend status (zlc.season.rxdownload3, not served by any registry): not the library itself.
package zlc.season.rxdownload3.core;

/** Stopped before the end. */
public class Suspend extends Status {
    public Suspend(Status status) {
        super(status.getDownloadSize(), status.getTotalSize());
    }
}
