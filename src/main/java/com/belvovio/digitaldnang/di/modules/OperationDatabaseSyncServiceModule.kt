/*
 * Builds the database backup and upload use cases for each injected service, from the history
 * repository and the cloud storage manager.
 */
package com.belvovio.digitaldnang.di.modules

import com.belvovio.bit4cloudsynchronizer.managers.CloudStorageManager
import com.belvovio.historymanager.repository.HistoryOperationsRepository
import com.belvovio.historymanager.usecases.BackupLocalDatabaseUseCase
import com.belvovio.historymanager.usecases.UploadDatabaseUseCase

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ServiceComponent

@InstallIn(ServiceComponent::class)
@Module
object OperationDatabaseSyncServiceModule {

    @Provides
    fun provideBackupLocalDatabaseUseCase(repository: HistoryOperationsRepository): BackupLocalDatabaseUseCase =
        BackupLocalDatabaseUseCase(repository)

    /**
     * The nullable singleton from AppModule is passed on unchanged. UploadDatabaseUseCase may
     * therefore receive null when no cloud storage manager was current at first injection.
     */
    @Provides
    fun provideUploadDatabaseUseCase(cloudStorageManager: CloudStorageManager?): UploadDatabaseUseCase =
        UploadDatabaseUseCase(cloudStorageManager)

}
