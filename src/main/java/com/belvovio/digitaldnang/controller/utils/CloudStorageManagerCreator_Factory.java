/*
 * Supplies CloudStorageManagerCreator objects to Dagger. create hands back one shared factory,
 * built lazily through InstanceHolder, while get and newInstance construct a new creator on every
 * call.
 */
package com.belvovio.digitaldnang.controller.utils;

import dagger.internal.Factory;

public final class CloudStorageManagerCreator_Factory implements Factory<CloudStorageManagerCreator> {
  @Override
  public CloudStorageManagerCreator get() {
    return newInstance();
  }

  public static CloudStorageManagerCreator_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CloudStorageManagerCreator newInstance() {
    return new CloudStorageManagerCreator();
  }

  private static final class InstanceHolder {
    private static final CloudStorageManagerCreator_Factory INSTANCE = new CloudStorageManagerCreator_Factory();
  }
}
