/*
 * Produces a DeleteOperationUseCase by taking the HistoryOperationsRepository from its stored
 * provider and passing it to the module's provideDeleteOperationUseCase. The static method can
 * also be called directly with a repository already in hand. Results are not cached, so each get()
 * returns whatever the module builds on that call.
 */
package com.belvovio.digitaldnang.view.history.di.modules;

import com.belvovio.historymanager.repository.HistoryOperationsRepository;
import com.belvovio.historymanager.usecases.DeleteOperationUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HistoryOperationsModule_ProvideDeleteOperationUseCaseFactory implements Factory<DeleteOperationUseCase> {
  private final Provider<HistoryOperationsRepository> repositoryProvider;

  public HistoryOperationsModule_ProvideDeleteOperationUseCaseFactory(
      Provider<HistoryOperationsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public DeleteOperationUseCase get() {
    // The repository is fetched anew on each get(); whether it is shared depends on that
    // provider's scope.
    return provideDeleteOperationUseCase(repositoryProvider.get());
  }

  public static HistoryOperationsModule_ProvideDeleteOperationUseCaseFactory create(
      Provider<HistoryOperationsRepository> repositoryProvider) {
    return new HistoryOperationsModule_ProvideDeleteOperationUseCaseFactory(repositoryProvider);
  }

  public static DeleteOperationUseCase provideDeleteOperationUseCase(
      HistoryOperationsRepository repository) {
    // Fails with an exception if the module returns null instead of passing a null use case on.
    return Preconditions.checkNotNullFromProvides(HistoryOperationsModule.INSTANCE.provideDeleteOperationUseCase(repository));
  }
}
