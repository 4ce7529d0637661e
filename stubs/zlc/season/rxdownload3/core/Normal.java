// Stand-in for RxDownload3's Normal status (zlc.season.rxdownload3, not served by any registry): not the library itself.
package zlc.season.rxdownload3.core;

/** Created, not started yet. */
public class Normal extends Status {
    public Normal(Status status) {
        super(status.getDownloadSize(), status.getTotalSize());
    }
}
