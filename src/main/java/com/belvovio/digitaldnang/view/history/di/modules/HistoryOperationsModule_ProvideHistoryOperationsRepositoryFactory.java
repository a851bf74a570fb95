/*
 * Builds the HistoryOperationsRepository from the LocalDatabase given by its stored provider,
 * through the module's provideHistoryOperationsRepository. It sits between the database factory
 * and the list, delete and delete-by-device use-case factories, which all take this repository as
 * their input. No instance is cached here.
 */
package com.belvovio.digitaldnang.view.history.di.modules;

import com.belvovio.historymanager.data.LocalDatabase;
import com.belvovio.historymanager.repository.HistoryOperationsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HistoryOperationsModule_ProvideHistoryOperationsRepositoryFactory implements Factory<HistoryOperationsRepository> {
  private final Provider<LocalDatabase> localDatabaseProvider;

  public HistoryOperationsModule_ProvideHistoryOperationsRepositoryFactory(
      Provider<LocalDatabase> localDatabaseProvider) {
    this.localDatabaseProvider = localDatabaseProvider;
  }

  @Override
  public HistoryOperationsRepository get() {
    // Fetches the database at call time, so the database is opened or created only when a
    // repository is first requested.
    return provideHistoryOperationsRepository(localDatabaseProvider.get());
  }

  public static HistoryOperationsModule_ProvideHistoryOperationsRepositoryFactory create(
      Provider<LocalDatabase> localDatabaseProvider) {
    return new HistoryOperationsModule_ProvideHistoryOperationsRepositoryFactory(localDatabaseProvider);
  }

  public static HistoryOperationsRepository provideHistoryOperationsRepository(
      LocalDatabase localDatabase) {
    // A null repository from the module triggers an exception rather than spreading into the use
    // cases.
    return Preconditions.checkNotNullFromProvides(HistoryOperationsModule.INSTANCE.provideHistoryOperationsRepository(localDatabase));
  }
}
