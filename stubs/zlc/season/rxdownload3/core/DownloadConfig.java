// Stand-in for RxDownload3's DownloadConfig (zlc.season.rxdownload3, not served by any registry):
// not the library itself. Holds the settings the stand-in downloader reads.
package zlc.season.rxdownload3.core;

import android.content.Context;

import zlc.season.rxdownload3.extension.Extension;

public class DownloadConfig {
    public static final DownloadConfig INSTANCE = new DownloadConfig();

    private int maxMission = 3;
    private DownloadConfig() {
    }

    public void init(Builder builder) {
        maxMission = Math.max(1, builder.maxMission);
    }

    /** How many missions download at the same time; the rest wait. */
    public int getMaxMission() {
        return maxMission;
    }

    public static class Builder {
        public static final Companion Companion = new Companion();

        private int maxMission = 3;

        Builder(Context context) {
        }

        /** The stand-in keeps no mission database; the switch is accepted. */
        public Builder enableDb(boolean enable) {
            return this;
        }

        /** The stand-in writes no debug log; the switch is accepted. */
        public Builder setDebug(boolean debug) {
            return this;
        }

        /** The stand-in downloads on its own worker threads, not in a service; the switch is accepted. */
        public Builder enableService(boolean enable) {
            return this;
        }

        public Builder setMaxMission(int max) {
            maxMission = max;
            return this;
        }

        /** The stand-in fetches each file in one piece; the range count is accepted. */
        public Builder setMaxRange(int max) {
            return this;
        }

        /** Accepted; the stand-in runs no extensions (see Extension). */
        public Builder addExtension(Class<? extends Extension> extension) {
            return this;
        }

        public static final class Companion {
            private Companion() {
            }

            public Builder create(Context context) {
                return new Builder(context);
            }
        }
    }
}
