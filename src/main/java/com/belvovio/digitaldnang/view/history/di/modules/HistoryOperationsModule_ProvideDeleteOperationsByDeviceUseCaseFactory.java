/*
 * Produces a DeleteOperationsByDeviceUseCase by resolving the HistoryOperationsRepository provider
 * and handing it to the module's provideDeleteOperationsByDeviceUseCase. It follows the same
 * pattern as the other use-case factories here: a stored provider, a static create, and a static
 * provide method usable without the factory. Nothing is cached between get() calls.
 */
package com.belvovio.digitaldnang.view.history.di.modules;

import com.belvovio.historymanager.repository.HistoryOperationsRepository;
import com.belvovio.historymanager.usecases.DeleteOperationsByDeviceUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HistoryOperationsModule_ProvideDeleteOperationsByDeviceUseCaseFactory implements Factory<DeleteOperationsByDeviceUseCase> {
  private final Provider<HistoryOperationsRepository> repositoryProvider;

  public HistoryOperationsModule_ProvideDeleteOperationsByDeviceUseCaseFactory(
      Provider<HistoryOperationsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public DeleteOperationsByDeviceUseCase get() {
    // Resolves the repository only when a use case is requested, not when the factory is
    // constructed.
    return provideDeleteOperationsByDeviceUseCase(repositoryProvider.get());
  }

  public static HistoryOperationsModule_ProvideDeleteOperationsByDeviceUseCaseFactory create(
      Provider<HistoryOperationsRepository> repositoryProvider) {
    return new HistoryOperationsModule_ProvideDeleteOperationsByDeviceUseCaseFactory(repositoryProvider);
  }

  public static DeleteOperationsByDeviceUseCase provideDeleteOperationsByDeviceUseCase(
      HistoryOperationsRepository repository) {
    // A null from the module raises an exception here, so consumers never receive a null use case.
    return Preconditions.checkNotNullFromProvides(HistoryOperationsModule.INSTANCE.provideDeleteOperationsByDeviceUseCase(repository));
  }
}
