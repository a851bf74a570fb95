/*
 * Supplies CloudStorageManagerCreator from CloudStorageManagerCreatorModule's singleton instance,
 * with no inputs. CloudSyncUtils takes this creator as its input, so that factory resolves it
 * through a provider. A null result is rejected here by checkNotNullFromProvides.
 */
package com.belvovio.digitaldnang.di.modules;

import com.belvovio.digitaldnang.controller.utils.CloudStorageManagerCreator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CloudStorageManagerCreatorModule_ProvideCloudStorageManagerCreatorFactory implements Factory<CloudStorageManagerCreator> {
  @Override
  public CloudStorageManagerCreator get() {
    // Each get asks the module again; no creator is cached in this factory.
    return provideCloudStorageManagerCreator();
  }

  public static CloudStorageManagerCreatorModule_ProvideCloudStorageManagerCreatorFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CloudStorageManagerCreator provideCloudStorageManagerCreator() {
    return Preconditions.checkNotNullFromProvides(CloudStorageManagerCreatorModule.INSTANCE.provideCloudStorageManagerCreator());
  }

  /**
   * Holder that builds the single stateless factory lazily, on the first create call.
   */
  private static final class InstanceHolder {
    private static final CloudStorageManagerCreatorModule_ProvideCloudStorageManagerCreatorFactory INSTANCE = new CloudStorageManagerCreatorModule_ProvideCloudStorageManagerCreatorFactory();
  }
}
