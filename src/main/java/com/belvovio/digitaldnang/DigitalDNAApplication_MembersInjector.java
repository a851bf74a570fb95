/*
 * Sets the two injected fields of DigitalDNAApplication, cloudSyncUtils and workerFactory, from
 * providers given at construction. injectMembers fetches one value from each provider and assigns
 * it through the static helpers, which can also be called directly with ready values.
 */
package com.belvovio.digitaldnang;

import androidx.hilt.work.HiltWorkerFactory;

import com.belvovio.digitaldnang.controller.utils.CloudSyncUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DigitalDNAApplication_MembersInjector implements MembersInjector<DigitalDNAApplication> {
  private final Provider<CloudSyncUtils> cloudSyncUtilsProvider;

  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  public DigitalDNAApplication_MembersInjector(Provider<CloudSyncUtils> cloudSyncUtilsProvider,
      Provider<HiltWorkerFactory> workerFactoryProvider) {
    this.cloudSyncUtilsProvider = cloudSyncUtilsProvider;
    this.workerFactoryProvider = workerFactoryProvider;
  }

  public static MembersInjector<DigitalDNAApplication> create(
      Provider<CloudSyncUtils> cloudSyncUtilsProvider,
      Provider<HiltWorkerFactory> workerFactoryProvider) {
    return new DigitalDNAApplication_MembersInjector(cloudSyncUtilsProvider, workerFactoryProvider);
  }

  @Override
  public void injectMembers(DigitalDNAApplication instance) {
    // Every call to injectMembers calls get() on both providers; whether the same instances come
    // back depends on how those providers are scoped.
    injectCloudSyncUtils(instance, cloudSyncUtilsProvider.get());
    injectWorkerFactory(instance, workerFactoryProvider.get());
  }

  /**
   * Writes the field directly, so the field must be visible from this package.
   */
  public static void injectCloudSyncUtils(DigitalDNAApplication instance,
      CloudSyncUtils cloudSyncUtils) {
    instance.cloudSyncUtils = cloudSyncUtils;
  }

  public static void injectWorkerFactory(DigitalDNAApplication instance,
      HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }
}
