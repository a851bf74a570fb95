/*
 * Provides the history storage stack as app-wide singletons through Hilt. A Room database in the
 * file "operations.db" is built once and passed to HistoryOperationsRepositoryImpl. That single
 * repository instance is then injected into the list, delete and delete-by-device use cases, so
 * all of them work on the same database. The module also supplies the two mappers that convert
 * between OperationEntity and TokenOperation, one for each direction, and exposes the
 * HistoryManager returned by its getInstance().
 */
package com.belvovio.digitaldnang.view.history.di.modules

import android.content.Context

import androidx.room.Room

import com.belvovio.digitaldnang.controller.manager.HistoryManager
import com.belvovio.digitaldnang.core.mappers.Mapper
import com.belvovio.digitaldnang.core.mappers.OperationEntityToTokenOperationMapper
import com.belvovio.digitaldnang.core.mappers.TokenOperationToOperationEntityMapper
import com.belvovio.digitaldnang.model.TokenOperation
import com.belvovio.historymanager.data.LocalDatabase
import com.belvovio.historymanager.data.entities.OperationEntity
import com.belvovio.historymanager.repository.HistoryOperationsRepository
import com.belvovio.historymanager.repository.HistoryOperationsRepositoryImpl
import com.belvovio.historymanager.usecases.DeleteOperationUseCase
import com.belvovio.historymanager.usecases.DeleteOperationsByDeviceUseCase
import com.belvovio.historymanager.usecases.ListOperationsUseCase

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object HistoryOperationsModule {

    @Provides
    @Singleton
    fun provideOperationsLocalDatabase(@ApplicationContext context: Context): LocalDatabase {
        // Room opens the database lazily on the first query, so building it here does no disk
        // work. Being @Singleton keeps one database object for the whole process.
        return Room.databaseBuilder(context, LocalDatabase::class.java, "operations.db").build()
    }

    @Singleton
    @Provides
    fun provideHistoryOperationsRepository(localDatabase: LocalDatabase) : HistoryOperationsRepository {
        return HistoryOperationsRepositoryImpl(localDatabase)
    }

    @Provides
    @Singleton
    fun provideOperationEntityToTokenOperationMapper(): Mapper<OperationEntity, TokenOperation> {
        return OperationEntityToTokenOperationMapper()
    }

    @Provides
    @Singleton
    fun provideTokenOperationToOperationEntityMapper(): Mapper<TokenOperation, OperationEntity> {
        return TokenOperationToOperationEntityMapper()
    }

    @Singleton
    @Provides
    fun provideHistoryManager() : HistoryManager {
        return HistoryManager.getInstance()
    }

    @Singleton
    @Provides
    fun provideListOperationsUseCase(repository: HistoryOperationsRepository) : ListOperationsUseCase {
        return ListOperationsUseCase(repository)
    }

    @Singleton
    @Provides
    fun provideDeleteOperationUseCase(repository: HistoryOperationsRepository) : DeleteOperationUseCase {
        return DeleteOperationUseCase(repository)
    }

    @Singleton
    @Provides
    fun provideDeleteOperationsByDeviceUseCase(repository: HistoryOperationsRepository) : DeleteOperationsByDeviceUseCase {
        return DeleteOperationsByDeviceUseCase(repository)
    }
}
