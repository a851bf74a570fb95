/*
 * Supplies InsertOperationUseCase instances to the dependency graph. get() takes a
 * HistoryOperationsRepository from the held provider and passes it to the static
 * provideInsertOperationUseCase, which delegates to the HistoryOperationsUseCasesModule singleton.
 * The static create and provide methods let a component build the factory, or get a use case
 * without one.
 */
package com.belvovio.digitaldnang.view.history.di.modules;

import com.belvovio.historymanager.repository.HistoryOperationsRepository;
import com.belvovio.historymanager.usecases.InsertOperationUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HistoryOperationsUseCasesModule_ProvideInsertOperationUseCaseFactory implements Factory<InsertOperationUseCase> {
  private final Provider<HistoryOperationsRepository> repositoryProvider;

  public HistoryOperationsUseCasesModule_ProvideInsertOperationUseCaseFactory(
      Provider<HistoryOperationsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public InsertOperationUseCase get() {
    // The repository provider is asked on every call, so whether repositories are shared depends
    // on how that provider is scoped.
    return provideInsertOperationUseCase(repositoryProvider.get());
  }

  public static HistoryOperationsUseCasesModule_ProvideInsertOperationUseCaseFactory create(
      Provider<HistoryOperationsRepository> repositoryProvider) {
    return new HistoryOperationsUseCasesModule_ProvideInsertOperationUseCaseFactory(repositoryProvider);
  }

  public static InsertOperationUseCase provideInsertOperationUseCase(
      HistoryOperationsRepository repository) {
    return Preconditions.checkNotNullFromProvides(HistoryOperationsUseCasesModule.INSTANCE.provideInsertOperationUseCase(repository));
  }
}
