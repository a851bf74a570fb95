package com.belvovio.digitaldnang.view.smartcardactivation

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.workDataOf
import com.belvovio.digitaldnang.view.smartcardactivation.workers.SmartcardActivationWorker
import java.util.concurrent.TimeUnit

/**
 * Queues the SmartcardActivationWorker that tells the activation server a smartcard was
 * activated, and cancels such work when the device is unpaired.
 */
class SmartcardActivationWorkerScheduler {

    companion object {
        /**
         * Every activation request carries this tag, so cancelWorkers reaches all of them.
         */
        const val WORK_TAG = "SmartcardActivationWorker"
        private const val UNIQUE_WORK_NAME_PREFIX = "SmartcardActivationWorker_"
    }

    /**
     * Runs once a network is available. The worker asks for a retry on failure and gives up
     * after SmartcardActivationWorker.ATTEMPT_COUNT_LIMIT retries. A request already queued for
     * the same serial number is kept, not duplicated.
     */
    fun schedule(context: Context, serialNumber: String) {
        val request = OneTimeWorkRequestBuilder<SmartcardActivationWorker>()
            .setInputData(workDataOf(SmartcardActivationWorker.SERIALNUMBER_KEY to serialNumber))
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, WorkRequest.MIN_BACKOFF_MILLIS, TimeUnit.MILLISECONDS)
            .addTag(WORK_TAG)
            .build()
        WorkManager.getInstance(context)
            .enqueueUniqueWork(UNIQUE_WORK_NAME_PREFIX + serialNumber, ExistingWorkPolicy.KEEP, request)
    }

    /**
     * Cancels every queued or running activation request.
     */
    fun cancelWorkers(context: Context) {
        WorkManager.getInstance(context).cancelAllWorkByTag(WORK_TAG)
    }
}
