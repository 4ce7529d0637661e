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

    /** The bytes downloaded so far, for people (e.g. "1.5 MB"). */
    public String formatDownloadSize() {
        return formatSize(downloadSize);
    }

    /** The total size, for people; "" when it is unknown. */
    public String formatTotalSize() {
        return totalSize < 0 ? "" : formatSize(totalSize);
    }

    private static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double size = bytes / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(java.util.Locale.US, "%.1f %s", size, units[unit]);
    }
}
