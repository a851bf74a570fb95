/*
 * Each row in the operations table is keyed by a UUID. It stores the operation kind, its date, the
 * identity name, an optional location, address and description, when it was added, a status and a
 * software id. The build factory passes its arguments straight to the constructor with the same
 * defaults.
 */
package com.belvovio.historymanager.data.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Calendar
import java.util.Date
import java.util.UUID

/**
 * Both Date columns go through CustomConverters, so op_date and date_added keep only whole
 * seconds.
 */
@Entity(tableName = OperationEntity.TABLE_NAME)
data class OperationEntity(
    @PrimaryKey
    val uuid: UUID,
    @ColumnInfo(name = "identifier_type")
    val identifierType: Int,
    @ColumnInfo(name = "op_date")
    val date: Date,
    @ColumnInfo(name = "identity_name")
    val identityName: String,
    var latitude: Double? = null,
    var longitude: Double? = null,
    var address: String? = null,
    @ColumnInfo(name = "op_description")
    var description: String? = null,
    @ColumnInfo(name = "date_added")
    val dateAdded: Date = Calendar.getInstance().time,
    val status: Int,
    @ColumnInfo(name = "software_id")
    val softwareId: String
) {

    companion object {
        /**
         * These are the values for identifierType.
         */
        const val CHANGE_PIN = 1
        const val UNLOCK_PIN = 2
        const val CLIENT_AUTH = 3

        /**
         * These are the values for status.
         */
        const val STATUS_VISIBLE = 0
        const val STATUS_DELETED = 1

        const val TABLE_NAME = "operations"

        /**
         * dateAdded defaults to the moment build is called, like the constructor default.
         */
        @JvmOverloads
        fun build(
            uuid: UUID,
            identifierType: Int,
            date: Date,
            identityName: String,
            latitude: Double? = null,
            longitude: Double? = null,
            address: String? = null,
            description: String? = null,
            dateAdded: Date = Calendar.getInstance().time,
            status: Int,
            softwareId: String
        ): OperationEntity {
            return OperationEntity(uuid, identifierType, date, identityName, latitude, longitude, address, description, dateAdded, status, softwareId)
        }
    }

}
