/*
 * Supplies DownloadDatabaseUseCase objects to Dagger from a CloudStorageManager provider. create
 * wraps the provider in a factory, and get pulls one manager and passes it to newInstance, which
 * calls the constructor. Each get call therefore builds a new use case.
 */
package com.belvovio.historymanager.usecases;

import com.belvovio.bit4cloudsynchronizer.managers.CloudStorageManager;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DownloadDatabaseUseCase_Factory implements Factory<DownloadDatabaseUseCase> {
  private final Provider<CloudStorageManager> cloudStorageManagerProvider;

  public DownloadDatabaseUseCase_Factory(
      Provider<CloudStorageManager> cloudStorageManagerProvider) {
    this.cloudStorageManagerProvider = cloudStorageManagerProvider;
  }

  @Override
  public DownloadDatabaseUseCase get() {
    // Queries the provider on every call; whether the manager is shared depends on its binding.
    return newInstance(cloudStorageManagerProvider.get());
  }

  public static DownloadDatabaseUseCase_Factory create(
      Provider<CloudStorageManager> cloudStorageManagerProvider) {
    return new DownloadDatabaseUseCase_Factory(cloudStorageManagerProvider);
  }

  public static DownloadDatabaseUseCase newInstance(CloudStorageManager cloudStorageManager) {
    return new DownloadDatabaseUseCase(cloudStorageManager);
  }
}
