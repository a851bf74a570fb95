/*
 * Builds the SmartcardActivationApi from an OkHttpClient. get() pulls a client from the injected
 * provider and passes it to the static method, which calls the module's INSTANCE and rejects a
 * null result.
 */
package com.belvovio.digitaldnang.view.smartcardactivation.di;

import com.belvovio.digitaldnang.view.smartcardactivation.network.api.SmartcardActivationApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class SmartcardActivationModule_ProvideSmartcardActivationApiFactory implements Factory<SmartcardActivationApi> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  public SmartcardActivationModule_ProvideSmartcardActivationApiFactory(
      Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public SmartcardActivationApi get() {
    // A client is requested from the provider on every get() call, so whether clients are shared
    // depends on that provider, not on this factory.
    return provideSmartcardActivationApi(okHttpClientProvider.get());
  }

  public static SmartcardActivationModule_ProvideSmartcardActivationApiFactory create(
      Provider<OkHttpClient> okHttpClientProvider) {
    return new SmartcardActivationModule_ProvideSmartcardActivationApiFactory(okHttpClientProvider);
  }

  public static SmartcardActivationApi provideSmartcardActivationApi(OkHttpClient okHttpClient) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // callers never receive a null API from here.
    return Preconditions.checkNotNullFromProvides(SmartcardActivationModule.INSTANCE.provideSmartcardActivationApi(okHttpClient));
  }
}
