/*
 * Runs a repeating background sync through the platform JobScheduler. The companion's schedule
 * registers a persisted one-shot job under a fixed id. onStartJob then launches a coroutine that
 * hands the documents folder path and the operations database file to the injected synchronizer,
 * and each run schedules the next once it ends. onStopJob cancels the shared coroutine Job, so a
 * running sync stops with the service. schedule and cancel use the same id, so a later schedule
 * replaces a pending job and cancel removes it.
 */
package com.belvovio.digitaldnang.controller.service

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context

import com.belvovio.digitaldnang.controller.utils.StorageUtils
import com.belvovio.historymanager.HistorySynchronizer

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@AndroidEntryPoint
class OperationsDatabaseService : Hilt_OperationsDatabaseService(), CoroutineScope {
    @Inject
    lateinit var historySynchronizer: HistorySynchronizer

    companion object Scheduler {
        private val SYNC_INTERVAL: Long = 2 * 60 * 1000L
        @Suppress("MemberVisibilityCanBePrivate")
        private var serviceId = 1550

        /**
         * Generates a one-argument overload for Java callers that uses the default interval.
         */
        @JvmOverloads
        fun schedule(context: Context, millis: Long = SYNC_INTERVAL) {
            val js = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            val serviceComponent = ComponentName(context, OperationsDatabaseService::class.java)
            val builder = JobInfo.Builder(serviceId, serviceComponent)
            with(builder) {
                setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                setRequiresDeviceIdle(false)
                // Keeps the job across reboots; the platform requires the app to hold the
                // boot-completed permission for this.
                setPersisted(true)
                // A zero or negative millis sets no minimum latency, so the job may start as soon
                // as its network constraint is met.
                if (millis > 0) {
                    setMinimumLatency(millis)
                }
            }
            js.schedule(builder.build())
        }

        fun cancel(context: Context) {
            (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).cancel(serviceId)
        }
    }
        private val DOWNLOAD_DB_NAME = "app.db"
        /**
         * Parent of every coroutine this service launches; cancelling it in onStopJob cancels the
         * running sync.
         */
        private var coroutineJob = Job()
        override val coroutineContext: CoroutineContext
            get() = Dispatchers.IO + coroutineJob

        private val coroutineScope = CoroutineScope(coroutineJob)
        /**
         * Resolved once, on first use inside the launched coroutine.
         */
        private val downloadedFilesPath by lazy {
            StorageUtils.getDocumentStorageDir("DigitalDNA-NG").absolutePath
        }

    override fun onStartJob(params: JobParameters): Boolean {
        coroutineScope.launch {
            val downloadedFilesDirectory = downloadedFilesPath
            val dbFile = applicationContext.getDatabasePath("operations.db")
            try {
                historySynchronizer.start(downloadedFilesDirectory, dbFile)
            } finally {
                jobFinished(params, false)
                // Rescheduling on every run makes the one-shot job repeat, by default every 120,000 ms
                // (2 × 60 × 1000). It runs once this job has finished, since scheduling the same
                // serviceId stops a job that is still running.
                schedule(this@OperationsDatabaseService)
            }
        }
        // The sync keeps running in the launched coroutine; true tells the scheduler that
        // jobFinished will be called when it ends.
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        // Cancellation still runs the finally block in onStartJob, which calls jobFinished and
        // schedules the next run; false asks the scheduler not to retry this one.
        coroutineJob.cancel()
        return false
    }


}
