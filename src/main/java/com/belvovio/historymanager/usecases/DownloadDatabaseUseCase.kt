/*
 * Wraps the cloud manager's listener-based download in a suspending call that resolves to true on
 * success and false on error.
 */
package com.belvovio.historymanager.usecases

import android.os.Bundle
import com.belvovio.bit4cloudsynchronizer.managers.CloudStorageManager
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class DownloadDatabaseUseCase @Inject constructor(
    private val cloudStorageManager: CloudStorageManager?
) {
    suspend fun download(databaseName: String): Boolean {
        // With no cloud manager injected, the call returns false without suspending.
        if (cloudStorageManager == null) return false
        return suspendCoroutine { continuation ->
            cloudStorageManager?.downloadFileFromCloud(listOf(databaseName), object :
                CloudStorageManager.OnProcessCompletedListener {
                override fun onSuccess(data: Bundle?) {
                    continuation.resume(true)
                }

                // The exception is only printed, so callers see just false.
                override fun onError(ex: Exception?) {
                    ex?.printStackTrace()
                    continuation.resume(false)
                }
            })
        }
    }
}
