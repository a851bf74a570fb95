/*
 * Runs one history sync pass. A remote database is downloaded and, if that succeeds, merged into
 * the local database. A backup step then takes both the local and downloaded files, and its
 * success gates uploading the downloaded file. The result is true only when no exception escapes,
 * and only unexpected exceptions reach the crash service.
 */
package com.belvovio.historymanager

import com.belvovio.bit4cloudsynchronizer.exceptions.UserRecoverableException
import com.belvovio.bms.bit4crash.Bit4Crash
import com.belvovio.historymanager.usecases.BackupLocalDatabaseUseCase
import com.belvovio.historymanager.usecases.DownloadDatabaseUseCase
import com.belvovio.historymanager.usecases.MergeDatabasesUseCase
import com.belvovio.historymanager.usecases.UploadDatabaseUseCase
import java.io.File
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import javax.inject.Inject

class HistorySynchronizer @Inject constructor(
        private val crashService: Bit4Crash,
        private val downloadDbUseCase: DownloadDatabaseUseCase,
        private val backupLocalDbUseCase: BackupLocalDatabaseUseCase,
        private val uploadDbUseCase: UploadDatabaseUseCase,
        private val mergeDbsUseCase: MergeDatabasesUseCase
) {
    suspend fun start(downloadedFilesPath: String, localDatabaseFile: File): Boolean {
        try {
            // Download and upload share this one path, so the file merged in is the same file
            // later uploaded.
            val downloadDatabaseFile = File(downloadedFilesPath, DOWNLOAD_DB_NAME)

            if (downloadDbUseCase.download(DOWNLOAD_DB_NAME)) {
                mergeDbsUseCase.mergeToLocalDatabase(arrayOf(downloadDatabaseFile))
            }
            if (backupLocalDbUseCase.backupLocalDatabase(localDatabaseFile, downloadDatabaseFile)) {
                uploadDbUseCase.upload(downloadDatabaseFile)
            }
        } catch (e: UnknownHostException) {
            // Network and user-recoverable failures are not reported to the crash service
            return false
        } catch (e: UserRecoverableException) {
            return false
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of being logged and swallowed
            // by the generic Exception catch below.
            throw e
        } catch (e: Exception) {
            crashService.log(e)
            return false
        }
        return true
    }

    companion object {
        private const val DOWNLOAD_DB_NAME = "app.db"
    }
}
