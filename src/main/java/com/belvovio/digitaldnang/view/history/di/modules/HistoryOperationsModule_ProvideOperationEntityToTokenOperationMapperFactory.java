/*
 * Supplies the mapper that turns stored OperationEntity records into TokenOperation models, taken
 * from the module's no-argument provider method with a null check. Because it needs no inputs,
 * create returns one shared stateless instance. The view model factory receives this mapper for
 * reading history out of storage.
 */
package com.belvovio.digitaldnang.view.history.di.modules;

import com.belvovio.digitaldnang.core.mappers.Mapper;
import com.belvovio.digitaldnang.model.TokenOperation;
import com.belvovio.historymanager.data.entities.OperationEntity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class HistoryOperationsModule_ProvideOperationEntityToTokenOperationMapperFactory implements Factory<Mapper<OperationEntity, TokenOperation>> {
  @Override
  public Mapper<OperationEntity, TokenOperation> get() {
    // Each call delegates to the module, which decides whether it returns a new mapper or a shared
    // one.
    return provideOperationEntityToTokenOperationMapper();
  }

  public static HistoryOperationsModule_ProvideOperationEntityToTokenOperationMapperFactory create(
      ) {
    return InstanceHolder.INSTANCE;
  }

  public static Mapper<OperationEntity, TokenOperation> provideOperationEntityToTokenOperationMapper(
      ) {
    return Preconditions.checkNotNullFromProvides(HistoryOperationsModule.INSTANCE.provideOperationEntityToTokenOperationMapper());
  }

  /**
   * Created on first access to create(), thanks to Java's lazy class initialization.
   */
  private static final class InstanceHolder {
    private static final HistoryOperationsModule_ProvideOperationEntityToTokenOperationMapperFactory INSTANCE = new HistoryOperationsModule_ProvideOperationEntityToTokenOperationMapperFactory();
  }
}
