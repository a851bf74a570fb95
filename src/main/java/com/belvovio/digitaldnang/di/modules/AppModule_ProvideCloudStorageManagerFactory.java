/*
 * Supplies CloudStorageManager from AppModule's singleton instance, with no inputs. This factory
 * is stateless, so create always returns one shared holder instance.
 */
package com.belvovio.digitaldnang.di.modules;

import com.belvovio.bit4cloudsynchronizer.managers.CloudStorageManager;

import dagger.internal.Factory;

public final class AppModule_ProvideCloudStorageManagerFactory implements Factory<CloudStorageManager> {
  @Override
  public CloudStorageManager get() {
    return provideCloudStorageManager();
  }

  public static AppModule_ProvideCloudStorageManagerFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CloudStorageManager provideCloudStorageManager() {
    // The module's result is returned as it comes, with no null check at this step.
    return AppModule.INSTANCE.provideCloudStorageManager();
  }

  /**
   * Lazily created single factory; the JVM builds it once, on first access from create.
   */
  private static final class InstanceHolder {
    private static final AppModule_ProvideCloudStorageManagerFactory INSTANCE = new AppModule_ProvideCloudStorageManagerFactory();
  }
}
