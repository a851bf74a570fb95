/*
 * Uploads a file through the optional cloud manager and reports success, or false when no manager
 * is injected.
 */
package com.belvovio.historymanager.usecases

import com.belvovio.bit4cloudsynchronizer.exceptions.UserRecoverableException
import com.belvovio.bit4cloudsynchronizer.managers.CloudStorageManager
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.coroutineScope

class UploadDatabaseUseCase @Inject constructor(
    private val cloudStorageManager: CloudStorageManager?
    ) {
    @Throws(UserRecoverableException::class)
    suspend fun upload(file: File): Boolean {
        return coroutineScope {
            // The cloud file listing is requested before the upload, and its result is not used
            // here.
            cloudStorageManager?.getCloudFiles()
            cloudStorageManager?.uploadFileToCloud(file, true) ?: false
        }
    }
}
