/*
 * Supplies BackupLocalDatabaseUseCase through OperationDatabaseSyncServiceModule. get resolves a
 * HistoryOperationsRepository from its provider and passes it to the module singleton's
 * provideBackupLocalDatabaseUseCase. A null result fails immediately through
 * checkNotNullFromProvides.
 */
package com.belvovio.digitaldnang.di.modules;

import com.belvovio.historymanager.repository.HistoryOperationsRepository;
import com.belvovio.historymanager.usecases.BackupLocalDatabaseUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class OperationDatabaseSyncServiceModule_ProvideBackupLocalDatabaseUseCaseFactory implements Factory<BackupLocalDatabaseUseCase> {
  private final Provider<HistoryOperationsRepository> repositoryProvider;

  public OperationDatabaseSyncServiceModule_ProvideBackupLocalDatabaseUseCaseFactory(
      Provider<HistoryOperationsRepository> repositoryProvider) {
    // Only the provider is kept, so the repository is resolved only when a use case is requested.
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public BackupLocalDatabaseUseCase get() {
    // Each get resolves the repository and asks the module for the use case again; any sharing of
    // use cases is decided outside this factory.
    return provideBackupLocalDatabaseUseCase(repositoryProvider.get());
  }

  public static OperationDatabaseSyncServiceModule_ProvideBackupLocalDatabaseUseCaseFactory create(
      Provider<HistoryOperationsRepository> repositoryProvider) {
    return new OperationDatabaseSyncServiceModule_ProvideBackupLocalDatabaseUseCaseFactory(repositoryProvider);
  }

  public static BackupLocalDatabaseUseCase provideBackupLocalDatabaseUseCase(
      HistoryOperationsRepository repository) {
    // Throws a NullPointerException if the module returns null; otherwise returns the use case
    // unchanged.
    return Preconditions.checkNotNullFromProvides(OperationDatabaseSyncServiceModule.INSTANCE.provideBackupLocalDatabaseUseCase(repository));
  }
}
