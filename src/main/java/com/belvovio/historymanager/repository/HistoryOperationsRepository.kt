/*
 * Suspending contract for operation records and whole database files, called by the use cases in
 * this package; all but getList report success as a Boolean.
 */
package com.belvovio.historymanager.repository

import com.belvovio.historymanager.data.entities.OperationEntity
import java.io.File

interface HistoryOperationsRepository  {
    suspend fun mergeToLocalDatabase(file: File): Boolean
    suspend fun insert(entity: OperationEntity): Boolean
    suspend fun update(entity: OperationEntity): Boolean

    suspend fun delete(entity: OperationEntity): Boolean

    suspend fun deleteByDeviceName(deviceName: String): Boolean

    /**
     * filter is the AND-joined condition text built by OperationFilterState, which is empty when
     * every field is null.
     */
    suspend fun getList(filter: String): List<OperationEntity>

    suspend fun backupLocalDatabase(localDbFile: File, destinationFile: File): Boolean
    suspend fun checkTableExists(tableName: String): Boolean
    suspend fun checkDatabaseIntegrity(file: File): Boolean
}
