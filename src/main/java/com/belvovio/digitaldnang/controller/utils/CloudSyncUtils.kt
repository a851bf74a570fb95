/*
 * Configures the cloud synchronization library for a chosen storage provider, then either logs in
 * or resumes authentication. Both configure and restart go through setupStorageManager. It builds
 * the shared CloudStorageParameters and then either configures Dropbox directly or hands the work
 * to CloudStorageManagerCreator. Only after that step is a manager asked for and set up. When no
 * manager is active, restart reads the provider saved in the library's own storage.
 */
package com.belvovio.digitaldnang.controller.utils

import android.app.Activity
import android.content.Context
import com.belvovio.bit4cloudsynchronizer.Bit4CloudSynchronizer
import com.belvovio.bit4cloudsynchronizer.cloudstorages.CloudStorage
import com.belvovio.bit4cloudsynchronizer.exceptions.UserRecoverableException
import com.belvovio.bit4cloudsynchronizer.managers.CloudStorageManager
import com.belvovio.bit4cloudsynchronizer.managers.CloudStorageParameters
import com.belvovio.bit4cloudsynchronizer.managers.dropbox.DropboxCloudStorageManagerBuilder
import com.belvovio.bit4cloudsynchronizer.storage.Bit4CloudSyncStorage
import com.belvovio.bit4cloudsynchronizer.storage.Bit4CloudSyncStorageImpl
import com.belvovio.digitaldnang.Constants
import javax.inject.Inject

class CloudSyncUtils @Inject constructor(private val cloudStorageManagerCreator:
                                         CloudStorageManagerCreator) {

    /**
     * Creates the CloudStorageParameters used to configure the library
     */
    private fun createCloudStorageParameters(apiKey: String? = null): CloudStorageParameters {
        // Every provider gets the same base path, root folder name, extra files and filters. Only
        // apiKey varies, and it is passed only for Dropbox.
        return CloudStorageParameters(
            basePath = StorageUtils.getDocumentsRootFolder().absolutePath,
            rootFolderName = "DigitalDNA-NG",
            applicationPackageName = "com.infocamere.digitaldnang",
            onCheckValidForSyncListener = object: CloudStorageManager.OnCheckValidForSyncListener {
                // Folder names are matched by case-sensitive prefix, except Timestamps, which
                // ignores case. So "timestamps" passes, while "digitaldna key 1" fails the prefix
                // test unless it appears in CLOUDSYNC_SUBFOLDERS_NAME.
                override fun onLocalFolderValidForSync(folder: String): Boolean = folder.run {
                    startsWith("DigitalDNA Key") ||
                            this.equals("Timestamps", true) ||
                            startsWith("Identit\u00e0 remota - ") ||
                            Constants.CLOUDSYNC_SUBFOLDERS_NAME.contains(this)
                }

                // Accepts every file, so which files sync depends on the folder filter and the
                // other parameters.
                override fun onFileValidForSync(filename: String): Boolean {
                    return true
                }
            },
            apiKey = apiKey,
            extraFiles = Constants.EXTRA_CLOUD_FILES,
            folderPrefixFilters = Constants.SUBFOLDER_PREFIX
        )
    }

    /**
     * Configures the library CloudStorageManager for the given cloud storage.
     */
    private fun setupStorageManager(context: Context, cloudStorage: CloudStorage) {
        val preferences = Bit4CloudSyncStorageImpl(context)

        // Any type other than DROPBOX, DRIVE_KIT or GOOGLE_DRIVE throws, NO_STORAGE included, so
        // callers must pass a supported provider.
        when (cloudStorage) {
            CloudStorage.DROPBOX -> {
                setupDropbox(context, cloudStorage, preferences)
            }
            CloudStorage.DRIVE_KIT, CloudStorage.GOOGLE_DRIVE -> {
                cloudStorageManagerCreator.setup(context, cloudStorage, createCloudStorageParameters())
            }
            else -> {
                throw IllegalStateException("Unknown Cloud storage '${cloudStorage.name}'")
            }
        }
    }

    private fun setupDropbox(context: Context, cloudStorage: CloudStorage, preferences: Bit4CloudSyncStorage) {
        Bit4CloudSynchronizer.configureCloudStorage(cloudStorage,
            DropboxCloudStorageManagerBuilder.parameters(createCloudStorageParameters("YOUR_DROPBOX_APP_KEY"))
                .preferences(preferences))
    }

    /**
     * Completes the authentication process of the current CloudStorageManager, configuring it
     * from the stored cloud storage when it is not set up yet
     */
    fun restart(context: Context): Boolean = Bit4CloudSynchronizer.getCurrentCloudStorageManager()?.let {
        it.completeAuthenticationProcess(null, context)
    } ?: with(Bit4CloudSyncStorageImpl(context)) {
        if (!currentCloudStorage.equals(CloudStorage.NO_STORAGE)) {
            setupStorageManager(context, currentCloudStorage)
            // setup runs on the newly configured manager before authentication is completed.
            Bit4CloudSynchronizer.getCurrentCloudStorageManager()?.run {
                setup(context)
                completeAuthenticationProcess(null, context)
            } ?: false
        }
        else false
    }

    /**
     * Configures the library for the given cloud storage and, except for Google Drive,
     * starts the login.
     */
    @Throws(UserRecoverableException::class)
    fun configure(activity: Activity, cloudStorage: CloudStorage) {
        // Runs first so the library can return a manager for this type; if getCloudStorageManager
        // gives null, setup and login are skipped without error.
        setupStorageManager(activity, cloudStorage)
        Bit4CloudSynchronizer.getCloudStorageManager(cloudStorage)?.let {
            it.setup(activity)

            when (cloudStorage) {
                CloudStorage.GOOGLE_DRIVE -> {
                    // no login here for Google Drive
                }
                else -> {
                    it.login(activity)
                }
            }
        }
    }
}
