/*
 * Holds the queue manager, parameters and preferences that concrete builders set through chained
 * calls and read in build(); each field starts null and may still be null when build() runs.
 */
package com.belvovio.bit4cloudsynchronizer.managers.builders

import com.belvovio.bit4cloudsynchronizer.managers.CloudStorageManager
import com.belvovio.bit4cloudsynchronizer.managers.CloudStorageParameters
import com.belvovio.bit4cloudsynchronizer.managers.CloudStorageQueueManager
import com.belvovio.bit4cloudsynchronizer.storage.Bit4CloudSyncStorage

/**
 * Parent builder for specifics CloudStorageManager
 */
abstract class CloudStorageManagerBuilder {
    var queueManager: CloudStorageQueueManager? = null
        protected set

    var parameters: CloudStorageParameters? = null
        protected set

    var preferences: Bit4CloudSyncStorage? = null
        protected set

    /**
     * Returns the base type, so subclass setters must be chained before this call.
     */
    fun queueManager(queueManager: CloudStorageQueueManager): CloudStorageManagerBuilder {
        this.queueManager = queueManager
        return this
    }

    abstract fun build(): CloudStorageManager
}
