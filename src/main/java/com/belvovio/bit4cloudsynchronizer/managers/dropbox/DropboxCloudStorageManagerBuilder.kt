/*
 * Collects a queue manager, parameters and preferences through chained setters and hands all three
 * to a DropboxManager in build(). As an object it is one shared instance, so values set for one
 * build stay in place for the next until replaced.
 */
package com.belvovio.bit4cloudsynchronizer.managers.dropbox

import com.belvovio.bit4cloudsynchronizer.managers.CloudStorageManager
import com.belvovio.bit4cloudsynchronizer.managers.CloudStorageParameters
import com.belvovio.bit4cloudsynchronizer.managers.builders.CloudStorageManagerBuilder
import com.belvovio.bit4cloudsynchronizer.storage.Bit4CloudSyncStorage

/**
 * Implementation of specific builder for building a DropboxManager
 *
 * Example:
 * <code>
 *      val cloudStorageManager = DropboxCloudStorageManagerBuilder
 *              .parameters(cloudStorageParameters)
 *              .preferences(bit4CloudSyncStorage)
 *              .queueManager(queueManager)
 *              .build()
 * </code>
 */
object DropboxCloudStorageManagerBuilder : CloudStorageManagerBuilder() {

    fun parameters(parameters: CloudStorageParameters): DropboxCloudStorageManagerBuilder {
        this.parameters = parameters
        return this
    }

    fun preferences(preferences: Bit4CloudSyncStorage): DropboxCloudStorageManagerBuilder {
        this.preferences = preferences
        return this
    }

    /**
     * Passes the fields as they stand, including null for any setter never called.
     */
    override fun build(): CloudStorageManager {
        return DropboxManager(
            this.queueManager,
            this.parameters,
            this.preferences
        )
    }
}
