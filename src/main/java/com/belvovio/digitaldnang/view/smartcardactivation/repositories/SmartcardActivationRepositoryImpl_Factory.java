/*
 * Creates SmartcardActivationRepositoryImpl directly by its constructor. get() takes an API from
 * the provider, and newInstance passes it straight to the constructor. No null check is needed,
 * since a constructor cannot return null.
 */
package com.belvovio.digitaldnang.view.smartcardactivation.repositories;

import com.belvovio.digitaldnang.view.smartcardactivation.network.api.SmartcardActivationApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SmartcardActivationRepositoryImpl_Factory implements Factory<SmartcardActivationRepositoryImpl> {
  private final Provider<SmartcardActivationApi> apiServiceProvider;

  public SmartcardActivationRepositoryImpl_Factory(
      Provider<SmartcardActivationApi> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public SmartcardActivationRepositoryImpl get() {
    // Each get() builds a new repository object and asks the provider for an API again.
    return newInstance(apiServiceProvider.get());
  }

  public static SmartcardActivationRepositoryImpl_Factory create(
      Provider<SmartcardActivationApi> apiServiceProvider) {
    return new SmartcardActivationRepositoryImpl_Factory(apiServiceProvider);
  }

  public static SmartcardActivationRepositoryImpl newInstance(SmartcardActivationApi apiService) {
    return new SmartcardActivationRepositoryImpl(apiService);
  }
}
