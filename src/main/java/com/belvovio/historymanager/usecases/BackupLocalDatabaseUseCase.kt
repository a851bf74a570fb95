/*
 * Backs up the local database file through the repository, but only once the source file is known
 * to exist.
 */
package com.belvovio.historymanager.usecases

import com.belvovio.historymanager.repository.HistoryOperationsRepository
import java.io.File
import javax.inject.Inject

class BackupLocalDatabaseUseCase @Inject constructor(private val repository: HistoryOperationsRepository){
    suspend fun backupLocalDatabase(localDbFile: File, destinationFile: File): Boolean {
        return if (localDbFile.exists()) {
            repository.backupLocalDatabase(localDbFile, destinationFile)
        } else {
            // A missing source file yields false without calling the repository.
            false
        }
    }

}
