/*
 * Runs as a scheduled job that posts a NetworkChangeEvent on RxBus from a background AsyncTask. It
 * then finishes the job and asks for it to be rescheduled. onStartJob returns true because the
 * task is still running when it returns, and FetchNetworkTask ends the job through jobFinished
 * after posting.
 */
package com.melsanor.qbank;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;
import android.support.annotation.RequiresApi;

import com.kw.rxbus.RxBus;
import com.melsanor.qbank.bean.event.NetworkChangeEvent;

import java.lang.ref.SoftReference;

@RequiresApi(
    api = 21
)
public class NetworkChangeListenService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {

        new FetchNetworkTask(this, params).execute();

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means the job is not rescheduled when the system stops it.
        return false;
    }

    private static class FetchNetworkTask extends AsyncTask<Void, Void, Void> {

        /**
         * A soft reference, so the pending task does not keep the service alive; if it has been
         * cleared, jobFinished is skipped.
         */
        private SoftReference<NetworkChangeListenService> serviceRef;
        private JobParameters params;


        public FetchNetworkTask(NetworkChangeListenService service, JobParameters params) {
            serviceRef = new SoftReference<NetworkChangeListenService>(service);
            this.params = params;
        }


        @Override
        protected Void doInBackground(Void... voids) {

            // The event carries no network details, so subscribers learn only that a change
            // happened.
            RxBus.getDefault().post(new NetworkChangeEvent());

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            finishJob(v);
        }

        protected void finishJob(Void v) {
            NetworkChangeListenService service = serviceRef.get();
            if (service != null) {
                // Passing true requests rescheduling, so the job runs again and posts the event
                // again.
                service.jobFinished(params, true);
            }
        }
    }
}
