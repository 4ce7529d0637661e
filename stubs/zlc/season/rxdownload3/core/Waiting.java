// Stand-in for RxDownload3's Waiting status (zlc.season.rxdownload3, not served by any registry): not the library itself.
package zlc.season.rxdownload3.core;

/** Started and queued until a download slot is free. */
public class Waiting extends Status {
    public Waiting(Status status) {
        super(status.getDownloadSize(), status.getTotalSize());
    }
}
