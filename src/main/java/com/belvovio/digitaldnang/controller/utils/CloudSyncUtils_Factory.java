/*
 * Builds CloudSyncUtils for Dagger by asking the stored Provider for a CloudStorageManagerCreator
 * and passing it to the constructor. create makes a new factory on each call. newInstance skips
 * the provider when the caller already holds a creator.
 */
package com.belvovio.digitaldnang.controller.utils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CloudSyncUtils_Factory implements Factory<CloudSyncUtils> {
  private final Provider<CloudStorageManagerCreator> cloudStorageManagerCreatorProvider;

  public CloudSyncUtils_Factory(
      Provider<CloudStorageManagerCreator> cloudStorageManagerCreatorProvider) {
    this.cloudStorageManagerCreatorProvider = cloudStorageManagerCreatorProvider;
  }

  @Override
  public CloudSyncUtils get() {
    // The provider is asked again on every get, so whether instances share one creator depends on
    // how that provider is scoped.
    return newInstance(cloudStorageManagerCreatorProvider.get());
  }

  public static CloudSyncUtils_Factory create(
      Provider<CloudStorageManagerCreator> cloudStorageManagerCreatorProvider) {
    return new CloudSyncUtils_Factory(cloudStorageManagerCreatorProvider);
  }

  public static CloudSyncUtils newInstance(
      CloudStorageManagerCreator cloudStorageManagerCreator) {
    return new CloudSyncUtils(cloudStorageManagerCreator);
  }
}
