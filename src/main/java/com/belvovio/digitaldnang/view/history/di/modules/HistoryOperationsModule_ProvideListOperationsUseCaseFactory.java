/*
 * Produces a ListOperationsUseCase by taking a HistoryOperationsRepository from its provider and
 * passing it to the module's provideListOperationsUseCase. The static provide method can be used
 * directly when a repository is already at hand. Every get() asks the module again; nothing is
 * cached here.
 */
package com.belvovio.digitaldnang.view.history.di.modules;

import com.belvovio.historymanager.repository.HistoryOperationsRepository;
import com.belvovio.historymanager.usecases.ListOperationsUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HistoryOperationsModule_ProvideListOperationsUseCaseFactory implements Factory<ListOperationsUseCase> {
  private final Provider<HistoryOperationsRepository> repositoryProvider;

  public HistoryOperationsModule_ProvideListOperationsUseCaseFactory(
      Provider<HistoryOperationsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ListOperationsUseCase get() {
    // The repository comes from the provider on each call, so its lifetime is set by that
    // provider's scope.
    return provideListOperationsUseCase(repositoryProvider.get());
  }

  public static HistoryOperationsModule_ProvideListOperationsUseCaseFactory create(
      Provider<HistoryOperationsRepository> repositoryProvider) {
    return new HistoryOperationsModule_ProvideListOperationsUseCaseFactory(repositoryProvider);
  }

  public static ListOperationsUseCase provideListOperationsUseCase(
      HistoryOperationsRepository repository) {
    // Throws if the module returns null, so the view model's list use case is never null.
    return Preconditions.checkNotNullFromProvides(HistoryOperationsModule.INSTANCE.provideListOperationsUseCase(repository));
  }
}
