/*
 * Collects a queue manager and parameters through chained setters and passes both to a
 * GoogleDriveManager in build(). The inherited preferences field is never set or read here. As a
 * single object, its values carry over between builds.
 */
package com.belvovio.bit4cloudsynchronizer.managers.gdrive

import com.belvovio.bit4cloudsynchronizer.managers.CloudStorageManager
import com.belvovio.bit4cloudsynchronizer.managers.CloudStorageParameters
import com.belvovio.bit4cloudsynchronizer.managers.builders.CloudStorageManagerBuilder

/**
 * Implementation of specific builder for building a GoogleDriveManager
 *
 * Example:
 * <code>
 *      val cloudStorageManager = GoogleDriveCloudStorageManagerBuilder
 *              .parameters(cloudStorageParameters)
 *              .queueManager(queueManager)
 *              .build()
 * </code>
 */
object GoogleDriveCloudStorageManagerBuilder : CloudStorageManagerBuilder() {

    fun parameters(parameters: CloudStorageParameters): GoogleDriveCloudStorageManagerBuilder {
        this.parameters = parameters
        return this
    }

    /**
     * Any field not set so far is passed as null.
     */
    override fun build(): CloudStorageManager {
        return GoogleDriveManager(
            this.queueManager,
            this.parameters
        )
    }
}
