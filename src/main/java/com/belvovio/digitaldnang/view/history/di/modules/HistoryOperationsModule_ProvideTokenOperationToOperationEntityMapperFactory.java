/*
 * Supplies the mapper that turns TokenOperation models into OperationEntity records for storage,
 * the reverse of the entity-to-model mapper. It delegates to the module's no-argument provider
 * method and rejects null. It needs no inputs, so create returns one shared stateless instance,
 * and the view model factory uses this mapper when writing operations.
 */
package com.belvovio.digitaldnang.view.history.di.modules;

import com.belvovio.digitaldnang.core.mappers.Mapper;
import com.belvovio.digitaldnang.model.TokenOperation;
import com.belvovio.historymanager.data.entities.OperationEntity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class HistoryOperationsModule_ProvideTokenOperationToOperationEntityMapperFactory implements Factory<Mapper<TokenOperation, OperationEntity>> {
  @Override
  public Mapper<TokenOperation, OperationEntity> get() {
    // Each call reaches the module again; whether mappers are reused is decided there.
    return provideTokenOperationToOperationEntityMapper();
  }

  public static HistoryOperationsModule_ProvideTokenOperationToOperationEntityMapperFactory create(
      ) {
    return InstanceHolder.INSTANCE;
  }

  public static Mapper<TokenOperation, OperationEntity> provideTokenOperationToOperationEntityMapper(
      ) {
    return Preconditions.checkNotNullFromProvides(HistoryOperationsModule.INSTANCE.provideTokenOperationToOperationEntityMapper());
  }

  /**
   * INSTANCE is initialized the first time create() touches this holder, and never again.
   */
  private static final class InstanceHolder {
    private static final HistoryOperationsModule_ProvideTokenOperationToOperationEntityMapperFactory INSTANCE = new HistoryOperationsModule_ProvideTokenOperationToOperationEntityMapperFactory();
  }
}
