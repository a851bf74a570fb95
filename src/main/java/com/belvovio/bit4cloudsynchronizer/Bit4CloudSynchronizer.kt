/*
 * Keeps one process-wide registry from each CloudStorage to its built CloudStorageManager, along
 * with the preferences store and one shared queue manager. setup must run first, or
 * configureCloudStorage throws IllegalStateException. configureCloudStorage builds a manager
 * around the shared queue manager and saves that storage as current in preferences.
 * getCurrentCloudStorageManager reads the current storage back and looks it up in the map.
 */
package com.belvovio.bit4cloudsynchronizer

import com.belvovio.bit4cloudsynchronizer.cloudstorages.CloudStorage
import com.belvovio.bit4cloudsynchronizer.managers.CloudStorageManager
import com.belvovio.bit4cloudsynchronizer.managers.CloudStorageQueueManager
import com.belvovio.bit4cloudsynchronizer.managers.builders.CloudStorageManagerBuilder
import com.belvovio.bit4cloudsynchronizer.storage.Bit4CloudSyncStorage

object Bit4CloudSynchronizer {

    private var preferences: Bit4CloudSyncStorage? = null

    private var cloudStorageQueueManager: CloudStorageQueueManager? = null

    private val cloudStorages: MutableMap<CloudStorage, CloudStorageManager> = mutableMapOf()

    /**
     * A setting: the host (e.g. "http://host:port/") that serves the storages' APIs in place of
     * Google's and Dropbox's own; null for their own hosts.
     */
    @JvmStatic
    var apiHost: String? = null

    @JvmStatic
    fun setup(preferences: Bit4CloudSyncStorage) {
        Bit4CloudSynchronizer.preferences = preferences
        // Calling setup again swaps in a new queue manager, but managers built earlier were given
        // the previous one.
        cloudStorageQueueManager = CloudStorageQueueManager(preferences)
    }

    @JvmStatic
    fun getCloudStorageQueueManager(): CloudStorageQueueManager {
        return cloudStorageQueueManager
                ?: throw IllegalStateException("Bit4CloudSynchronizer not initialized.")
    }

    @JvmStatic
    fun configureCloudStorage(cloudStorage: CloudStorage, builder: CloudStorageManagerBuilder) {
        if (cloudStorageQueueManager == null) throw IllegalStateException("Bit4CloudSynchronizer not initialized.")
        // Must run before setCurrentCloudStorage, because removal may clear the stored current
        // storage.
        removeCloudStorage(cloudStorage)
        // Any earlier manager for this storage is replaced, and each manager gets the same queue
        // manager instance.
        cloudStorages[cloudStorage] = builder
                .queueManager(cloudStorageQueueManager!!)
                .build()
        // The last storage configured becomes the current one.
        preferences?.currentCloudStorage = cloudStorage
    }

    @JvmStatic
    fun removeCloudStorage(cloudStorage: CloudStorage) {
        if (cloudStorages.containsKey(cloudStorage)) {
            cloudStorages.remove(cloudStorage)
        }
        // Clears the stored current storage only when it is the cloudStorage passed.
        if (preferences?.currentCloudStorage == cloudStorage) {
            preferences?.removeCloudStorage()
        }
    }

    /**
     * The stored current storage is left in preferences, so getCurrentCloudStorageManager returns
     * null until that storage is configured again.
     */
    @JvmStatic
    fun removeCloudStorages() {
        cloudStorages.clear()
    }

    @JvmStatic
    fun getCurrentCloudStorageManager(): CloudStorageManager? {
        // If setup never ran, preferences is null and this falls back to NO_STORAGE, so the result
        // is null.
        val storage = preferences?.currentCloudStorage ?: CloudStorage.NO_STORAGE
        return if (storage != CloudStorage.NO_STORAGE) cloudStorages[storage] else null
    }

    @JvmStatic
    fun getCloudStorageManager(cloudStorage: CloudStorage): CloudStorageManager? {
        return cloudStorages[cloudStorage]
    }

}
