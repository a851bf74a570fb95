package com.belvovio.bit4cloudsynchronizer.storage

import com.belvovio.bit4cloudsynchronizer.cloudstorages.CloudStorage

import java.util.LinkedList

/**
 * Representing an interface that handle storage on CloudStorageManagers
 * and interface with instances of Preferences
 */
interface Bit4CloudSyncStorage {

    /**
     * Assigning to a queue replaces the whole stored list for that queue.
     */
    var uploadQueue: LinkedList<String>
    var deleteQueue: LinkedList<String>

    var currentCloudStorage: CloudStorage

    /**
     * Null when no base path has been stored.
     */
    var localBasePath: String?

    fun removeCloudStorage()
    fun setCloudServiceAuthToken(key: String, value: String)
    fun getCloudServiceAuthToken(key: String): String?

    fun removeCloudServiceAuthToken(key: String)
}
