/*
 * Builds HistoryOperationsViewModel from eight dependencies: the Application, use cases to list,
 * delete and insert operations, two mappers converting in opposite directions between
 * OperationEntity and TokenOperation, a HistoryManager and a CoroutinesDispatcherProvider. The
 * providers are stored at construction; get() resolves each one and hands the results to
 * newInstance, which calls the view model's constructor. Nothing is cached, so each get() call
 * creates a new view model, and keeping one instance per screen is left to whatever calls this
 * factory.
 */
package com.belvovio.digitaldnang.view.history;

import android.app.Application;

import com.belvovio.digitaldnang.controller.manager.HistoryManager;
import com.belvovio.digitaldnang.core.CoroutinesDispatcherProvider;
import com.belvovio.digitaldnang.core.mappers.Mapper;
import com.belvovio.digitaldnang.model.TokenOperation;
import com.belvovio.historymanager.data.entities.OperationEntity;
import com.belvovio.historymanager.usecases.DeleteOperationUseCase;
import com.belvovio.historymanager.usecases.InsertOperationUseCase;
import com.belvovio.historymanager.usecases.ListOperationsUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Implements Dagger's Factory, so the container asks this object for a view model through get().
 */
public final class HistoryOperationsViewModel_Factory implements Factory<HistoryOperationsViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<ListOperationsUseCase> listUseCaseProvider;

  private final Provider<DeleteOperationUseCase> deleteUseCaseProvider;

  /**
   * Converts stored entities into the model type; its partner below goes the other way. The two
   * Provider types differ only in type-argument order, so passing them in the wrong slots fails to
   * compile.
   */
  private final Provider<Mapper<OperationEntity, TokenOperation>> mapperEntityToModelProvider;

  private final Provider<Mapper<TokenOperation, OperationEntity>> mapperModelToEntityProvider;

  private final Provider<HistoryManager> historyManagerProvider;

  private final Provider<InsertOperationUseCase> insertOperationUseCaseProvider;

  /**
   * Supplies coroutine dispatchers to the view model rather than the view model choosing them
   * itself.
   */
  private final Provider<CoroutinesDispatcherProvider> dispatcherProvider;

  public HistoryOperationsViewModel_Factory(Provider<Application> applicationProvider,
      Provider<ListOperationsUseCase> listUseCaseProvider,
      Provider<DeleteOperationUseCase> deleteUseCaseProvider,
      Provider<Mapper<OperationEntity, TokenOperation>> mapperEntityToModelProvider,
      Provider<Mapper<TokenOperation, OperationEntity>> mapperModelToEntityProvider,
      Provider<HistoryManager> historyManagerProvider,
      Provider<InsertOperationUseCase> insertOperationUseCaseProvider,
      Provider<CoroutinesDispatcherProvider> dispatcherProvider) {
    this.applicationProvider = applicationProvider;
    this.listUseCaseProvider = listUseCaseProvider;
    this.deleteUseCaseProvider = deleteUseCaseProvider;
    this.mapperEntityToModelProvider = mapperEntityToModelProvider;
    this.mapperModelToEntityProvider = mapperModelToEntityProvider;
    this.historyManagerProvider = historyManagerProvider;
    this.insertOperationUseCaseProvider = insertOperationUseCaseProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public HistoryOperationsViewModel get() {
    // Providers are resolved in constructor-argument order. A provider that throws stops
    // construction, and no view model is returned.
    return newInstance(applicationProvider.get(), listUseCaseProvider.get(), deleteUseCaseProvider.get(), mapperEntityToModelProvider.get(), mapperModelToEntityProvider.get(), historyManagerProvider.get(), insertOperationUseCaseProvider.get(), dispatcherProvider.get());
  }

  /**
   * Static alternative to the constructor; the parameter order must match the constructor's.
   */
  public static HistoryOperationsViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<ListOperationsUseCase> listUseCaseProvider,
      Provider<DeleteOperationUseCase> deleteUseCaseProvider,
      Provider<Mapper<OperationEntity, TokenOperation>> mapperEntityToModelProvider,
      Provider<Mapper<TokenOperation, OperationEntity>> mapperModelToEntityProvider,
      Provider<HistoryManager> historyManagerProvider,
      Provider<InsertOperationUseCase> insertOperationUseCaseProvider,
      Provider<CoroutinesDispatcherProvider> dispatcherProvider) {
    return new HistoryOperationsViewModel_Factory(applicationProvider, listUseCaseProvider, deleteUseCaseProvider, mapperEntityToModelProvider, mapperModelToEntityProvider, historyManagerProvider, insertOperationUseCaseProvider, dispatcherProvider);
  }

  /**
   * Lets code that already holds resolved dependencies build the view model without providers.
   * Argument order mirrors the HistoryOperationsViewModel constructor exactly.
   */
  public static HistoryOperationsViewModel newInstance(Application application,
      ListOperationsUseCase listUseCase, DeleteOperationUseCase deleteUseCase,
      Mapper<OperationEntity, TokenOperation> mapperEntityToModel,
      Mapper<TokenOperation, OperationEntity> mapperModelToEntity,
      HistoryManager historyManager, InsertOperationUseCase insertOperationUseCase,
      CoroutinesDispatcherProvider dispatcherProvider) {
    return new HistoryOperationsViewModel(application, listUseCase, deleteUseCase, mapperEntityToModel, mapperModelToEntity, historyManager, insertOperationUseCase, dispatcherProvider);
  }
}
