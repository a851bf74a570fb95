/*
 * Supplies CloudStorageManagerCreator and a CloudSyncUtils built from it. Both providers are
 * unscoped, so each CloudSyncUtils gets its own new creator.
 */
package com.belvovio.digitaldnang.di.modules

import com.belvovio.digitaldnang.controller.utils.CloudStorageManagerCreator
import com.belvovio.digitaldnang.controller.utils.CloudSyncUtils

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@InstallIn(SingletonComponent::class)
@Module
object CloudStorageManagerCreatorModule {

    @Provides
    fun provideCloudStorageManagerCreator(): CloudStorageManagerCreator {
        return CloudStorageManagerCreator()
    }

    @Provides
    fun provideCloudSyncUtils(cloudStorageManagerCreator: CloudStorageManagerCreator): CloudSyncUtils {
        return CloudSyncUtils(cloudStorageManagerCreator)
    }

}
