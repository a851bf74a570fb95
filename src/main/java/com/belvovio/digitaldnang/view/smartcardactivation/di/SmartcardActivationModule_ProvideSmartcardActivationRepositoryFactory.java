/*
 * Produces the SmartcardActivationRepository from an API instance. get() obtains the API through
 * the provider, then the static method passes it to the module's INSTANCE and null-checks the
 * result. Unlike the no-input factories, create() builds a fresh factory object on each call.
 */
package com.belvovio.digitaldnang.view.smartcardactivation.di;

import com.belvovio.digitaldnang.view.smartcardactivation.network.api.SmartcardActivationApi;
import com.belvovio.digitaldnang.view.smartcardactivation.repositories.SmartcardActivationRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SmartcardActivationModule_ProvideSmartcardActivationRepositoryFactory implements Factory<SmartcardActivationRepository> {
  /**
   * A provider is held rather than an API instance, so the API is only obtained when get() runs,
   * not when the factory is built.
   */
  private final Provider<SmartcardActivationApi> apiServicesProvider;

  public SmartcardActivationModule_ProvideSmartcardActivationRepositoryFactory(
      Provider<SmartcardActivationApi> apiServicesProvider) {
    this.apiServicesProvider = apiServicesProvider;
  }

  @Override
  public SmartcardActivationRepository get() {
    return provideSmartcardActivationRepository(apiServicesProvider.get());
  }

  public static SmartcardActivationModule_ProvideSmartcardActivationRepositoryFactory create(
      Provider<SmartcardActivationApi> apiServicesProvider) {
    return new SmartcardActivationModule_ProvideSmartcardActivationRepositoryFactory(apiServicesProvider);
  }

  public static SmartcardActivationRepository provideSmartcardActivationRepository(
      SmartcardActivationApi apiServices) {
    // A null from the module method makes this throw NullPointerException instead of returning
    // null, so the repository handed to callers is always non-null.
    return Preconditions.checkNotNullFromProvides(SmartcardActivationModule.INSTANCE.provideSmartcardActivationRepository(apiServices));
  }
}
