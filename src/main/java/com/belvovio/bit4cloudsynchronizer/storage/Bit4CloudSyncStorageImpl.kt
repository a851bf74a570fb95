/*
 * Persists sync state in one private SharedPreferences file. The upload and delete queues and the
 * current cloud storage are serialized to strings through SerializationUtil, while the base path
 * and auth tokens are stored as plain strings. Reads fall back to an empty list or
 * CloudStorage.NO_STORAGE when nothing usable is stored. Writes go through the core-ktx edit
 * block, which applies changes asynchronously by default.
 */
package com.belvovio.bit4cloudsynchronizer.storage

import android.content.Context
import android.content.SharedPreferences

import androidx.core.content.edit

import com.belvovio.bit4cloudsynchronizer.cloudstorages.CloudStorage
import com.belvovio.bit4utils.io.SerializationUtil

import java.util.LinkedList

/**
 * Represent an interface that handle storage on CloudStorageManagers
 * and interface with instances of Preferences
 */
class Bit4CloudSyncStorageImpl(private val context: Context) : Bit4CloudSyncStorage {

    companion object {
        private const val PREFS_NAME = "__bitforcloudsync_prefs__"

        private const val UPLOAD_QUEUE_KEY = "__upload_queue__"
        private const val DELETE_QUEUE_KEY = "__delete_queue__"
        private const val CURRENT_CLOUDSTORAGE_KEY = "__current_cloudstorage__"
        private const val LOCAL_BASEPATH_KEY = "__local_basepath__"
    }

    /**
     * Opened on first use, so the Context is not touched until a property is read or written.
     */
    private val preferences: SharedPreferences by lazy {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * The stored state is the serialized string, so changes to a returned list are kept only after
     * it is assigned back.
     */
    override var uploadQueue: LinkedList<String>
        get() = get(UPLOAD_QUEUE_KEY)
        set(value) = save(UPLOAD_QUEUE_KEY, value)

    override var deleteQueue: LinkedList<String>
        get() = get(DELETE_QUEUE_KEY)
        set(value) = save(DELETE_QUEUE_KEY, value)


    override var currentCloudStorage: CloudStorage
        get() {
            val serialized = preferences.getString(CURRENT_CLOUDSTORAGE_KEY, null)
            val byteArray = SerializationUtil.deserialize(serialized)
            (byteArray as? CloudStorage)?.let {
                return it
            }
            return CloudStorage.NO_STORAGE
        }
        set(value) {
            val serialized = SerializationUtil.serialize(value)
            preferences.edit {
                putString(CURRENT_CLOUDSTORAGE_KEY, serialized)
            }
        }

    override var localBasePath: String?
        get() = preferences.getString(LOCAL_BASEPATH_KEY, null)
        set(value) = preferences.edit { putString(LOCAL_BASEPATH_KEY, value) }

    /**
     * The cast checks only that the value is a LinkedList, not its element type, hence the
     * suppression.
     */
    @Suppress("UNCHECKED_CAST")
    private fun get(key: String): LinkedList<String> {
        val serialized = preferences.getString(key, null)
        val byteArray = SerializationUtil.deserialize(serialized)
        (byteArray as? LinkedList<String>)?.let {
            return it
        }
        return LinkedList()
    }

    private fun save(key: String, value: LinkedList<String>) {
        val serialized = SerializationUtil.serialize(value)
        preferences.edit {
            putString(key, serialized)
        }
    }

    override fun removeCloudStorage() =
        preferences.edit { remove(CURRENT_CLOUDSTORAGE_KEY) }

    /**
     * Tokens share the file with the fixed keys, so a token key equal to one of them overwrites
     * that entry.
     */
    override fun setCloudServiceAuthToken(key: String, value: String) {
        preferences.edit {
            putString(key, value)
        }
    }

    override fun getCloudServiceAuthToken(key: String) = preferences.getString(key, null)

    override fun removeCloudServiceAuthToken(key: String) {
        // Skips opening an editor when the key is absent.
        if (preferences.contains(key)) {
            preferences.edit {
                remove(key)
            }
        }
    }

}
