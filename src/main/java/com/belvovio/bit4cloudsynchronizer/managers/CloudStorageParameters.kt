/*
 * Holds the settings for a storage manager, and @JvmOverloads lets Java callers leave out trailing
 * defaults: no listener or API key, no extra files, and null folder filters.
 */
package com.belvovio.bit4cloudsynchronizer.managers

data class CloudStorageParameters @JvmOverloads constructor(
        var basePath: String,
        var rootFolderName: String,
        var applicationPackageName: String,
        var onCheckValidForSyncListener: CloudStorageManager.OnCheckValidForSyncListener? = null,
        var apiKey: String? = null,
        val extraFiles: List<String> = listOf(),
        val folderPrefixFilters: List<String>? = null
)
