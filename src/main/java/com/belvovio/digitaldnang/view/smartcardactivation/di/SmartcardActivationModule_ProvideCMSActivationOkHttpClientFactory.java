/*
 * Supplies the OkHttpClient for CMS activation by calling the module's shared INSTANCE. create()
 * hands out one reused factory object, and get() and the static method both return the same
 * null-checked result.
 */
package com.belvovio.digitaldnang.view.smartcardactivation.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class SmartcardActivationModule_ProvideCMSActivationOkHttpClientFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    return provideCMSActivationOkHttpClient();
  }

  public static SmartcardActivationModule_ProvideCMSActivationOkHttpClientFactory create() {
    // The holder class is initialized on first access, so the single factory object is built
    // lazily, exactly once, under the JVM's class-initialization locking.
    return InstanceHolder.INSTANCE;
  }

  public static OkHttpClient provideCMSActivationOkHttpClient() {
    return Preconditions.checkNotNullFromProvides(SmartcardActivationModule.INSTANCE.provideCMSActivationOkHttpClient());
  }

  private static final class InstanceHolder {
    private static final SmartcardActivationModule_ProvideCMSActivationOkHttpClientFactory INSTANCE = new SmartcardActivationModule_ProvideCMSActivationOkHttpClientFactory();
  }
}
