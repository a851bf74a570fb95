/*
 * Supplies InsertOperationUseCase to ViewModels. Because this provider has no scope annotation,
 * each injection gets a new use case, and every one of them wraps the single repository provided
 * at application level.
 */
package com.belvovio.digitaldnang.view.history.di.modules

import com.belvovio.historymanager.repository.HistoryOperationsRepository
import com.belvovio.historymanager.usecases.InsertOperationUseCase

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ViewModelComponent

@Module
@InstallIn(ViewModelComponent::class)
object HistoryOperationsUseCasesModule {

    @Provides
    fun provideInsertOperationUseCase(repository: HistoryOperationsRepository): InsertOperationUseCase {
        return InsertOperationUseCase(repository)
    }
}
