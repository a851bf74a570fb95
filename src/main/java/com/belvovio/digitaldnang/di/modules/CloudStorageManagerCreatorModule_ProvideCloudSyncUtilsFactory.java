/*
 * Supplies CloudSyncUtils to the Dagger graph. get first resolves a CloudStorageManagerCreator
 * from its provider, then passes it to the module singleton's provideCloudSyncUtils. Building the
 * utilities therefore depends on the creator binding being available. checkNotNullFromProvides
 * rejects a null result when the utilities are injected.
 */
package com.belvovio.digitaldnang.di.modules;

import com.belvovio.digitaldnang.controller.utils.CloudStorageManagerCreator;
import com.belvovio.digitaldnang.controller.utils.CloudSyncUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CloudStorageManagerCreatorModule_ProvideCloudSyncUtilsFactory implements Factory<CloudSyncUtils> {
  private final Provider<CloudStorageManagerCreator> cloudStorageManagerCreatorProvider;

  public CloudStorageManagerCreatorModule_ProvideCloudSyncUtilsFactory(
      Provider<CloudStorageManagerCreator> cloudStorageManagerCreatorProvider) {
    // Only the provider is kept; the creator is not resolved until get is called.
    this.cloudStorageManagerCreatorProvider = cloudStorageManagerCreatorProvider;
  }

  @Override
  public CloudSyncUtils get() {
    // Resolves the creator and asks the module for new utilities on every call, so each get may
    // return a different object.
    return provideCloudSyncUtils(cloudStorageManagerCreatorProvider.get());
  }

  public static CloudStorageManagerCreatorModule_ProvideCloudSyncUtilsFactory create(
      Provider<CloudStorageManagerCreator> cloudStorageManagerCreatorProvider) {
    return new CloudStorageManagerCreatorModule_ProvideCloudSyncUtilsFactory(cloudStorageManagerCreatorProvider);
  }

  public static CloudSyncUtils provideCloudSyncUtils(
      CloudStorageManagerCreator cloudStorageManagerCreator) {
    // Throws a NullPointerException if the module returns null; otherwise returns the utilities
    // unchanged.
    return Preconditions.checkNotNullFromProvides(CloudStorageManagerCreatorModule.INSTANCE.provideCloudSyncUtils(cloudStorageManagerCreator));
  }
}
