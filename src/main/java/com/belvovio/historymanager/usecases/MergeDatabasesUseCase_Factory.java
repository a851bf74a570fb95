/*
 * Supplies MergeDatabasesUseCase objects to Dagger from a HistoryOperationsRepository provider.
 * get asks the provider for a repository and passes it to newInstance, which calls the
 * constructor. No instance is kept, so every get call returns a new use case.
 */
package com.belvovio.historymanager.usecases;

import com.belvovio.historymanager.repository.HistoryOperationsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MergeDatabasesUseCase_Factory implements Factory<MergeDatabasesUseCase> {
  private final Provider<HistoryOperationsRepository> repositoryProvider;

  public MergeDatabasesUseCase_Factory(
      Provider<HistoryOperationsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public MergeDatabasesUseCase get() {
    // Whether merges share a repository with other use cases depends on how the provider is bound.
    return newInstance(repositoryProvider.get());
  }

  public static MergeDatabasesUseCase_Factory create(
      Provider<HistoryOperationsRepository> repositoryProvider) {
    return new MergeDatabasesUseCase_Factory(repositoryProvider);
  }

  public static MergeDatabasesUseCase newInstance(HistoryOperationsRepository repository) {
    return new MergeDatabasesUseCase(repository);
  }
}
