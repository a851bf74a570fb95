/*
 * Room access to operation rows: reads take a query built by the caller, inserts write whole
 * entities, and deletes target one identity name.
 */
package com.belvovio.historymanager.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import com.belvovio.historymanager.data.entities.OperationEntity

@Dao
interface OperationsDao {

    @RawQuery
    suspend fun getAll(query: SimpleSQLiteQuery) : List<OperationEntity>

    /**
     * A row whose uuid already exists is replaced in full, so every column takes the new values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(vararg operations: OperationEntity)

    /**
     * Returns how many rows were deleted, which is 0 when the name matches none.
     */
    @Query("DELETE FROM ${OperationEntity.TABLE_NAME} WHERE identity_name = :deviceName")
    suspend fun deleteAllForDevice(deviceName: String): Int
}
