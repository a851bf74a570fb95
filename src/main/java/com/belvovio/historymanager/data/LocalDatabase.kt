/*
 * Room database with a single operations table, converting dates and UUIDs through
 * CustomConverters; callers reach that table through operationsDao().
 */
package com.belvovio.historymanager.data

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.belvovio.historymanager.data.converters.CustomConverters
import com.belvovio.historymanager.data.entities.OperationEntity

@Database(entities = [OperationEntity::class], version = 1)
@TypeConverters(CustomConverters::class)
abstract class LocalDatabase : RoomDatabase() {

    abstract fun operationsDao(): OperationsDao


    companion object {

        const val DATABASE_NAME = "operations.db"

    }

}
