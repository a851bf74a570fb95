/*
 * Runs one smartcard activation as WorkManager background work: it reads a serial number from the
 * input data, asks the injected repository to activate that card, and maps the outcome to success,
 * retry or failure.
 */
package com.belvovio.digitaldnang.view.smartcardactivation.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.belvovio.digitaldnang.view.smartcardactivation.repositories.SmartcardActivationRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

class SmartcardActivationWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val repository: SmartcardActivationRepository
) : CoroutineWorker(appContext, workerParams) {

    companion object {
        const val SERIALNUMBER_KEY = "SERIALNUMBER"
        const val ATTEMPT_COUNT_LIMIT = 5
        const val ATTEMPT_COUNT_LIMIT_EXCEEDED = "Attempt count limit exceeded, current limit is $ATTEMPT_COUNT_LIMIT"
    }

    override suspend fun doWork(): ListenableWorker.Result {
        // runAttemptCount is 0 on the first run, so with a limit of 5 up to six runs go ahead
        // before this check fails the work.
        if (runAttemptCount > ATTEMPT_COUNT_LIMIT) {
            return ListenableWorker.Result.failure(
                Data.Builder().putInt(ATTEMPT_COUNT_LIMIT_EXCEEDED, runAttemptCount).build()
            )
        }
        val serialNumber = inputData.getString(SERIALNUMBER_KEY)
        if (serialNumber == null) {
            return ListenableWorker.Result.failure(Data.Builder().putString("Error", "SerialNumber not found!").build())
        }
        // A failed Result and a false value both lead to retry, so only true from the repository
        // ends as success.
        return repository.activateSmartcard(serialNumber).getOrDefault(false).let {
            if (it) ListenableWorker.Result.success()
            else ListenableWorker.Result.retry()
        }
    }
}
