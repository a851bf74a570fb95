/*
 * Room converters storing Date as whole epoch seconds and UUID as its string form, in both
 * directions.
 */
package com.belvovio.historymanager.data.converters

import androidx.room.TypeConverter
import java.util.Date
import java.util.UUID

class CustomConverters {

    // Timestamps are stored in seconds, Date works in milliseconds.
    @TypeConverter
    fun fromTimestamp(value: Long): Date {
        return Date(value * ONE_SECOND)
    }

    @TypeConverter
    fun dateToTimestamp(date: Date): Long {
        // Integer division drops the milliseconds: 1,500 ms is stored as 1 and read back as 1,000
        // ms.
        return date.time / ONE_SECOND
    }

    @TypeConverter
    fun fromStringToUUID(value: String?): UUID? {
        // Null stays null, and malformed text makes fromString throw.
        return value?.let { UUID.fromString(value) }
    }

    @TypeConverter
    fun uuidToString(uuid: UUID) = uuid.toString()

    companion object {
        private const val ONE_SECOND = 1000L
    }
}
