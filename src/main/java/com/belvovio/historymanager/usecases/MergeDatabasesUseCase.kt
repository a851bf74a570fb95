/*
 * Merges several database files into the local one, making one repository call per existing file
 * in array order and stopping at the first failure.
 */
package com.belvovio.historymanager.usecases

import com.belvovio.historymanager.repository.HistoryOperationsRepository
import java.io.File
import javax.inject.Inject

class MergeDatabasesUseCase @Inject constructor(private val repository: HistoryOperationsRepository){

    suspend fun mergeToLocalDatabase(sourceFiles: Array<File>): Boolean {
        if (sourceFiles.isEmpty()) {
            return false
        }

        val existingFiles = sourceFiles.filter { it.exists() }
        // When every file is missing the result is success, unlike an empty array, which fails
        // above.
        if (existingFiles.isEmpty()) {
            return true
        }

        for (file in existingFiles) {
            if (!repository.mergeToLocalDatabase(file)) {
                return false
            }
        }

        return true
    }
}
