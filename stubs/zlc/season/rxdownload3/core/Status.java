// Stand-in for RxDownload3's Status (zlc.season.rxdownload3, not served by any registry): not the
// library itself. A mission's state with the bytes downloaded so far and the total size.
package zlc.season.rxdownload3.core;

public class Status {
    private final long downloadSize;
    private final long totalSize;

    public Status(long downloadSize, long totalSize) {
        this.downloadSize = downloadSize;
        this.totalSize = totalSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    /** The size the server announced, or -1 when it announced none. */
    public long getTotalSize() {
        return totalSize;
    }
}
