/*
 * Supplies DigitalDNAPreferencesRepository from AppModule's singleton instance, with no inputs.
 * Several other factories take this repository through a provider, so it can sit upstream of
 * analytics and crash services. This factory is stateless, and create returns one shared instance.
 */
package com.belvovio.digitaldnang.di.modules;

import com.belvovio.digitaldnang.data.preferences.repository.DigitalDNAPreferencesRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideDigitalDNAPreferencesRepositoryFactory implements Factory<DigitalDNAPreferencesRepository> {
  @Override
  public DigitalDNAPreferencesRepository get() {
    return provideDigitalDNAPreferencesRepository();
  }

  public static AppModule_ProvideDigitalDNAPreferencesRepositoryFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DigitalDNAPreferencesRepository provideDigitalDNAPreferencesRepository() {
    // checkNotNullFromProvides throws if the module yields null, so consumers never receive a null
    // repository from this path.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideDigitalDNAPreferencesRepository());
  }

  /**
   * Initialization-on-demand holder; the JVM creates the shared factory once, on first use.
   */
  private static final class InstanceHolder {
    private static final AppModule_ProvideDigitalDNAPreferencesRepositoryFactory INSTANCE = new AppModule_ProvideDigitalDNAPreferencesRepositoryFactory();
  }
}
