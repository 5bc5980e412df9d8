/*
 * Runs a scheduled job that refreshes home-screen channel content, and the path depends on whether
 * the stored user is logged in. A logged-in user gets an AsyncTask that fetches follow-ups with a
 * bearer token and shows them through HomeScreenChannelHelper.displayFollowUps. Otherwise an Rx
 * subscription on the io scheduler fetches hot programmes and shows them with
 * displayHotProgrammes. Both paths call jobFinished themselves, asking for a reschedule only on
 * failure. onStopJob cancels whichever of the two fields was set.
 */
package com.qualevel.solrebex.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;

import com.qualevel.solrebex.controller.HomeScreenChannelHelper;
import com.qualevel.solrebex.controller.network.viu.APIManagerV2;
import com.qualevel.solrebex.model.solrebex.network.FollowUpsResp;
import com.qualevel.solrebex.model.solrebex.network.HotResp;
import com.qualevel.solrebex.model.solrebex.user.History;
import com.qualevel.solrebex.model.solrebex.user.UserInfo;

import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class JobSchedulerService extends JobService {

    AsyncTask followUpReloadTask;
    Subscription apiSubscription;

    @Override
    public boolean onStartJob(final JobParameters finalJobParameters) {
        if( UserInfo.getInstance(getApplicationContext()).isLogined() ){
            followUpReloadTask = new FollowUpReloadTask(JobSchedulerService.this).execute(finalJobParameters);
        }
        else{
            // The call and its callbacks both run on io threads, so the helper is used off the
            // main thread here.
            apiSubscription = APIManagerV2.getInstance(getApplicationContext()).getSolreBexService().retrieveHotObservable().onBackpressureBuffer().subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Observer<HotResp>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // Passing true asks the scheduler to run the job again later, under
                            // its back-off rules.
                            jobFinished(finalJobParameters, true);
                        }

                        @Override
                        public void onNext(HotResp resp) {
                            HomeScreenChannelHelper helper = new HomeScreenChannelHelper(getApplicationContext());
                            // A null or empty result list skips the display step, yet the job
                            // still counts as done.
                            if( resp.results!=null && resp.results.size()!=0 )
                                helper.displayHotProgrammes(resp.results);

                            jobFinished(finalJobParameters, false);
                        }
                    });
        }
        // Returning true tells the system the work continues asynchronously. The job stays held
        // until one of the jobFinished calls runs.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        if (apiSubscription != null) {
            // Unsubscribing drops any pending onNext/onError, so jobFinished is not called after a
            // stop.
            apiSubscription.unsubscribe();
        }
        if( followUpReloadTask!=null ) {
            // cancel(false) does not interrupt a running doInBackground. It only makes the task
            // skip onPostExecute once that finishes.
            followUpReloadTask.cancel(false);
        }
        // false means a stopped job is not rescheduled.
        return false;
    }

    /**
     * Static so it holds the service only through the explicit field, not as an inner-class
     * reference.
     */
    private static class FollowUpReloadTask extends AsyncTask<JobParameters, Void, List<History> > {

        private final JobSchedulerService jobService;

        public FollowUpReloadTask(JobSchedulerService jobService) {
            this.jobService = jobService;
        }

        @Override
        protected List<History> doInBackground(JobParameters... jobParameter) {
            List<History> historyList;
            UserInfo userInfo = UserInfo.getInstance(jobService.getApplicationContext());
            try {
                // The request runs synchronously on the task's background thread, with the access
                // token sent as a Bearer header.
                FollowUpsResp followUpsResp = APIManagerV2.getInstance(jobService.getApplicationContext()).getSolreBexService().retrieveFollowUps("Bearer " + userInfo.getAccessToken());
                historyList = followUpsResp.followUps;
                // jobFinished is called before onPostExecute shows the list. The display therefore
                // runs after the job is already reported complete.
                jobService.jobFinished(jobParameter[0], false);
                return historyList ;
            } catch (Exception e) {
                // Any exception asks for a reschedule. The null returned next makes onPostExecute
                // display nothing.
                jobService.jobFinished(jobParameter[0], true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<History> histories) {
            super.onPostExecute(histories);
            HomeScreenChannelHelper helper = new HomeScreenChannelHelper(jobService.getApplicationContext());
            if( histories!=null && histories.size()!=0 )
                helper.displayFollowUps(histories);
        }
    }
}
