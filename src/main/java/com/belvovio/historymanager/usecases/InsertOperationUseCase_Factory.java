/*
 * Supplies InsertOperationUseCase objects to Dagger from a HistoryOperationsRepository provider.
 * create wraps the provider, and get takes one repository from it and hands it to newInstance,
 * which calls the constructor. Each get call therefore builds a new use case.
 */
package com.belvovio.historymanager.usecases;

import com.belvovio.historymanager.repository.HistoryOperationsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class InsertOperationUseCase_Factory implements Factory<InsertOperationUseCase> {
  private final Provider<HistoryOperationsRepository> repositoryProvider;

  public InsertOperationUseCase_Factory(
      Provider<HistoryOperationsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public InsertOperationUseCase get() {
    return newInstance(repositoryProvider.get());
  }

  public static InsertOperationUseCase_Factory create(
      Provider<HistoryOperationsRepository> repositoryProvider) {
    return new InsertOperationUseCase_Factory(repositoryProvider);
  }

  // Used directly when a repository is already at hand, bypassing the provider.
  public static InsertOperationUseCase newInstance(HistoryOperationsRepository repository) {
    return new InsertOperationUseCase(repository);
  }
}
