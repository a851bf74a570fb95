/*
 * Supplies Bit4Analytics to the Dagger graph. get resolves a Context and a
 * DigitalDNAPreferencesRepository from their providers and passes both to the module singleton's
 * provideAnalyticsService. The static provideAnalyticsService wraps that call in
 * checkNotNullFromProvides, so a null from the module fails when the service is injected rather
 * than later at first use.
 */
package com.belvovio.digitaldnang.di;

import android.content.Context;

import com.belvovio.bms.bit4analytics.Bit4Analytics;
import com.belvovio.digitaldnang.data.preferences.repository.DigitalDNAPreferencesRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class Bit4idMediaServicesModule_ProvideAnalyticsServiceFactory implements Factory<Bit4Analytics> {
  private final Provider<Context> contextProvider;

  private final Provider<DigitalDNAPreferencesRepository> preferencesRepositoryProvider;

  public Bit4idMediaServicesModule_ProvideAnalyticsServiceFactory(Provider<Context> contextProvider,
      Provider<DigitalDNAPreferencesRepository> preferencesRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.preferencesRepositoryProvider = preferencesRepositoryProvider;
  }

  @Override
  public Bit4Analytics get() {
    // Nothing is cached here: each get resolves both providers and asks the module for the service
    // again.
    return provideAnalyticsService(contextProvider.get(), preferencesRepositoryProvider.get());
  }

  /**
   * Only stores the two providers; neither dependency is resolved until get runs.
   */
  public static Bit4idMediaServicesModule_ProvideAnalyticsServiceFactory create(
      Provider<Context> contextProvider,
      Provider<DigitalDNAPreferencesRepository> preferencesRepositoryProvider) {
    return new Bit4idMediaServicesModule_ProvideAnalyticsServiceFactory(contextProvider, preferencesRepositoryProvider);
  }

  public static Bit4Analytics provideAnalyticsService(Context context,
      DigitalDNAPreferencesRepository preferencesRepository) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, and
    // otherwise returns the value unchanged.
    return Preconditions.checkNotNullFromProvides(Bit4idMediaServicesModule.INSTANCE.provideAnalyticsService(context, preferencesRepository));
  }
}
