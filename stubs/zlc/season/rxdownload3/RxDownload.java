// Stand-in for RxDownload3's RxDownload (zlc.season.rxdownload3, not served by any registry): not
// the library itself, but a small downloader written from this app's calls. It fetches each
// mission's URL with OkHttp into savePath/saveName and reports every status on a Flowable.
package zlc.season.rxdownload3;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Scheduler;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import zlc.season.rxdownload3.core.DownloadConfig;
import zlc.season.rxdownload3.core.Downloading;
import zlc.season.rxdownload3.core.Failed;
import zlc.season.rxdownload3.core.Mission;
import zlc.season.rxdownload3.core.Normal;
import zlc.season.rxdownload3.core.Status;
import zlc.season.rxdownload3.core.Succeed;
import zlc.season.rxdownload3.core.Waiting;

public class RxDownload {
    public static final RxDownload INSTANCE = new RxDownload();

    private final OkHttpClient client = new OkHttpClient();
    private final Map<Mission, BehaviorProcessor<Status>> missions = new HashMap<>();
    private Scheduler scheduler;

    private RxDownload() {
    }

    /**
     * The statuses of the mission, starting with its current one (Normal for a new mission). With
     * autoStart the download starts at once; otherwise start(mission) starts it.
     */
    public Flowable<Status> create(Mission mission, boolean autoStart) {
        BehaviorProcessor<Status> processor = processor(mission);
        if (autoStart) {
            begin(mission, processor);
        }
        return processor.onBackpressureLatest();
    }

    /** Starts the download; completes once it is queued. */
    public Maybe<Object> start(final Mission mission) {
        return Maybe.fromCallable(() -> {
            begin(mission, processor(mission));
            return (Object) mission;
        });
    }

    private synchronized BehaviorProcessor<Status> processor(Mission mission) {
        BehaviorProcessor<Status> processor = missions.get(mission);
        if (processor == null) {
            processor = BehaviorProcessor.createDefault((Status) new Normal(new Status(0, -1)));
            missions.put(mission, processor);
        }
        return processor;
    }

    private synchronized Scheduler scheduler() {
        if (scheduler == null) {
            scheduler = Schedulers.from(Executors.newFixedThreadPool(DownloadConfig.INSTANCE.getMaxMission()));
        }
        return scheduler;
    }

    private void begin(final Mission mission, final BehaviorProcessor<Status> processor) {
        synchronized (this) {
            Status current = processor.getValue();
            if (current instanceof Waiting || current instanceof Downloading) {
                return; // already running
            }
            processor.onNext(new Waiting(new Status(0, -1)));
        }
        scheduler().scheduleDirect(() -> download(mission, processor));
    }

    private void download(Mission mission, BehaviorProcessor<Status> processor) {
        File dir = new File(mission.getSavePath());
        File target = new File(dir, mission.getSaveName());
        File part = new File(dir, mission.getSaveName() + ".download");
        Status status = new Status(0, -1);
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            Request request = new Request.Builder().url(mission.getUrl()).build();
            try (Response response = client.newCall(request).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code() + " for " + mission.getUrl());
                }
                long total = body.contentLength();
                long done = 0;
                status = new Status(0, total);
                processor.onNext(new Downloading(status));
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        status = new Status(done, total);
                        processor.onNext(new Downloading(status));
                    }
                }
                if (total >= 0 && done != total) {
                    throw new IOException("expected " + total + " bytes, got " + done);
                }
            }
            if (target.exists() && !target.delete() || !part.renameTo(target)) {
                throw new IOException("cannot save " + target);
            }
            processor.onNext(new Succeed(status));
        } catch (Exception e) {
            // On failure the partial file is deleted, so starting the mission again fetches it
            // from the first byte, whereas RxDownload3 itself keeps partial data and resumes with
            // range requests.
            part.delete();
            processor.onNext(new Failed(status, e));
        }
    }
}
