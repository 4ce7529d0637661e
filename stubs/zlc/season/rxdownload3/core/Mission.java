// Stand-in for RxDownload3's Mission (zlc.season.rxdownload3, not served by any registry): not the
// library itself. One file to fetch: its URL, and the name and folder to save it under.
package zlc.season.rxdownload3.core;

public class Mission {
    private final String url;
    private final String saveName;
    private final String savePath;

    public Mission(String url, String saveName, String savePath) {
        this.url = url;
        this.saveName = saveName;
        this.savePath = savePath;
    }

    public String getUrl() {
        return url;
    }

    public String getSaveName() {
        return saveName;
    }

    public String getSavePath() {
        return savePath;
    }

    /** Missions are the same when they save the same URL to the same file. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Mission)) {
            return false;
        }
        Mission m = (Mission) o;
        return url.equals(m.url) && String.valueOf(saveName).equals(String.valueOf(m.saveName))
                && String.valueOf(savePath).equals(String.valueOf(m.savePath));
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }
}
