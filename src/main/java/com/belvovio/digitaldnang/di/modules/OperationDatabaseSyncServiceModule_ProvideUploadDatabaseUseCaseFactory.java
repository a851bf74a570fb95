/*
 * Supplies UploadDatabaseUseCase through OperationDatabaseSyncServiceModule. get resolves a
 * CloudStorageManager from its provider and passes it to the module singleton's
 * provideUploadDatabaseUseCase. checkNotNullFromProvides rejects a null result when the use case
 * is injected.
 */
package com.belvovio.digitaldnang.di.modules;

import com.belvovio.bit4cloudsynchronizer.managers.CloudStorageManager;
import com.belvovio.historymanager.usecases.UploadDatabaseUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class OperationDatabaseSyncServiceModule_ProvideUploadDatabaseUseCaseFactory implements Factory<UploadDatabaseUseCase> {
  private final Provider<CloudStorageManager> cloudStorageManagerProvider;

  public OperationDatabaseSyncServiceModule_ProvideUploadDatabaseUseCaseFactory(
      Provider<CloudStorageManager> cloudStorageManagerProvider) {
    // Stored unresolved; the storage manager is fetched from the provider only inside get.
    this.cloudStorageManagerProvider = cloudStorageManagerProvider;
  }

  @Override
  public UploadDatabaseUseCase get() {
    // A new lookup happens on each call, so the use case wraps whatever manager the provider
    // returns at that moment.
    return provideUploadDatabaseUseCase(cloudStorageManagerProvider.get());
  }

  public static OperationDatabaseSyncServiceModule_ProvideUploadDatabaseUseCaseFactory create(
      Provider<CloudStorageManager> cloudStorageManagerProvider) {
    return new OperationDatabaseSyncServiceModule_ProvideUploadDatabaseUseCaseFactory(cloudStorageManagerProvider);
  }

  public static UploadDatabaseUseCase provideUploadDatabaseUseCase(
      CloudStorageManager cloudStorageManager) {
    // Throws a NullPointerException if the module returns null; otherwise passes the value
    // through.
    return Preconditions.checkNotNullFromProvides(OperationDatabaseSyncServiceModule.INSTANCE.provideUploadDatabaseUseCase(cloudStorageManager));
  }
}
