// Stand-in for RxDownload3's Failed status (zlc.season.rxdownload3, not served by any registry): not the library itself.
package zlc.season.rxdownload3.core;

/** The download stopped on an error; the partial file is removed. */
public class Failed extends Status {
    public Failed(Status status, Throwable throwable) {
        super(status.getDownloadSize(), status.getTotalSize());
    }
}
