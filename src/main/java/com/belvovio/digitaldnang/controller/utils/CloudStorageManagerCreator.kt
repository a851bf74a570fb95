package com.belvovio.digitaldnang.controller.utils

import android.content.Context
import com.belvovio.bit4cloudsynchronizer.Bit4CloudSynchronizer
import com.belvovio.bit4cloudsynchronizer.cloudstorages.CloudStorage
import com.belvovio.bit4cloudsynchronizer.managers.CloudStorageParameters
import com.belvovio.bit4cloudsynchronizer.managers.gdrive.GoogleDriveCloudStorageManagerBuilder
import javax.inject.Inject

/**
 * This class must have the responsibility to configure the CloudStorageManager for a specific
 * CloudStorage type
 */
class CloudStorageManagerCreator @Inject constructor() {

    /**
     * Registers a Google Drive manager builder with the library under the given storage type,
     * carrying the shared sync parameters.
     */
    private fun setupGoogleDrive(context: Context, cloudStorage: CloudStorage,
                                 parameters: CloudStorageParameters) {
        Bit4CloudSynchronizer.configureCloudStorage(cloudStorage,
            GoogleDriveCloudStorageManagerBuilder.parameters(parameters))
    }

    /**
     * Prepares the library CloudStorageManager instance for a specific CloudStorage type
     */
    fun setup(context: Context, cloudStorage: CloudStorage,
              parameters: CloudStorageParameters) {
        // Only GOOGLE_DRIVE is configured here; any other storage type returns without registering
        // anything.
        if (cloudStorage == CloudStorage.GOOGLE_DRIVE) setupGoogleDrive(context, cloudStorage, parameters)
    }
}
