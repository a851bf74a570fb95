/*
 * Schedules and runs a persisted JobScheduler job that triggers cloud storage synchronization.
 * scheduleJob and both scheduleRefresh overloads build a JobInfo that needs any network and waits
 * at least SYNC_INTERVAL ms, and cancel removes the job under the same id. When the system runs
 * the job, onStartJob calls the current cloud storage manager's synchronize. If there is no
 * manager or the call throws, onStartJob schedules itself again. onStartJob returns false, so the
 * system treats each run as finished when it returns.
 */
package com.belvovio.bit4cloudsynchronizer.services;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.belvovio.bit4cloudsynchronizer.Bit4CloudSynchronizer;
import com.belvovio.bit4cloudsynchronizer.Logger;

public class CloudStorageSyncService extends JobService {

    /**
     * Shared instance created with new rather than by the system; its scheduling methods reach the
     * system only through the Context passed in.
     */
    private static CloudStorageSyncService synchronizer=new CloudStorageSyncService();

    public static CloudStorageSyncService getInstance(){
        return synchronizer;
    }

    /**
     * One job id is shared by scheduling and cancel, so scheduling again replaces the pending job
     * instead of queuing a second one.
     */
    private static final int SERVICE_ID = 1500;
    /**
     * Milliseconds, so 120000 is a two-minute minimum delay before the job may run.
     */
    private static final int SYNC_INTERVAL = 120000;
    public CloudStorageSyncService() {

    }

    public void scheduleJob(Context c){
        scheduleRefresh(c,SYNC_INTERVAL);
    }

    public void cancel(Context c) {
        Logger.debug("CloudStorageSyncService.cancel() called.");
        JobScheduler tm = (JobScheduler) c.getSystemService(JOB_SCHEDULER_SERVICE);
        tm.cancel(SERVICE_ID);
        Logger.debug("CloudStorageSyncService cancelled!");
    }

    /*** Job Service ***/

    public void onCreate() {
        super.onCreate();
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        Logger.info("on start job: " + params.getJobId());

        try {

            if(Bit4CloudSynchronizer.getCurrentCloudStorageManager()!=null) {
                Bit4CloudSynchronizer.getCurrentCloudStorageManager().synchronize(getApplicationContext());
            } else {
                // With no manager yet, the job is queued again for another try after
                // SYNC_INTERVAL.
                scheduleRefresh(this);
            }

        } catch(Exception e) {
            this.scheduleRefresh(this);
        }
        // False means no work continues on another thread, so jobFinished is never needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger.info("on stop job: " + params.getJobId());
        return false;
    }

    public void scheduleRefresh(Context c) {
        scheduleRefresh(c,SYNC_INTERVAL);
    }

    public void scheduleRefresh(Context c, long syncInterval) {
        Logger.debug("scheduling Job >>>>>>>");

        JobScheduler js=(JobScheduler) c.getSystemService(JOB_SCHEDULER_SERVICE);
        ComponentName cn=new ComponentName(c,CloudStorageSyncService.class);
        JobInfo.Builder builder=new JobInfo.Builder(SERVICE_ID, cn);

        // Persisted jobs survive a device reboot, and NETWORK_TYPE_ANY only requires some
        // connection.
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setRequiresDeviceIdle(false)
                .setPersisted(true);

        // A zero or negative interval sets no minimum latency, so the job may run as soon as a
        // network is available.
        if(syncInterval>0)
            builder.setMinimumLatency(syncInterval);

        js.schedule(builder.build());

        Logger.debug("<<<<<< Job scheduled");
    }

}
