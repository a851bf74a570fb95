/*
 * Dagger members injector for SplashScreenActivity. It keeps three providers, for crash reporting,
 * deep links and preferences. On each injectMembers call, it takes one instance from each provider
 * and writes it into the matching package-visible field through its static helper. All three are
 * set before onCreate calls configureDeepLink, which needs the deep-link service and, on failure,
 * the crash service.
 */
package com.belvovio.digitaldnang.view;

import com.belvovio.bms.bit4crash.Bit4Crash;
import com.belvovio.bms.bit4deeplink.Bit4DeepLink;
import com.belvovio.digitaldnang.data.preferences.repository.DigitalDNAPreferencesRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashScreenActivity_MembersInjector implements MembersInjector<SplashScreenActivity> {
  private final Provider<Bit4Crash> crashServiceProvider;

  private final Provider<Bit4DeepLink> deepLinkServiceProvider;

  private final Provider<DigitalDNAPreferencesRepository> prefsRepositoryProvider;

  public SplashScreenActivity_MembersInjector(Provider<Bit4Crash> crashServiceProvider,
      Provider<Bit4DeepLink> deepLinkServiceProvider,
      Provider<DigitalDNAPreferencesRepository> prefsRepositoryProvider) {
    this.crashServiceProvider = crashServiceProvider;
    this.deepLinkServiceProvider = deepLinkServiceProvider;
    this.prefsRepositoryProvider = prefsRepositoryProvider;
  }

  public static MembersInjector<SplashScreenActivity> create(
      Provider<Bit4Crash> crashServiceProvider, Provider<Bit4DeepLink> deepLinkServiceProvider,
      Provider<DigitalDNAPreferencesRepository> prefsRepositoryProvider) {
    return new SplashScreenActivity_MembersInjector(crashServiceProvider, deepLinkServiceProvider, prefsRepositoryProvider);
  }

  @Override
  public void injectMembers(SplashScreenActivity instance) {
    // Each get() is made separately, so a provider that fails leaves the fields after it unset.
    injectCrashService(instance, crashServiceProvider.get());
    injectDeepLinkService(instance, deepLinkServiceProvider.get());
    injectPrefsRepository(instance, prefsRepositoryProvider.get());
  }

  /**
   * The three static helpers each assign a single field. They let a caller that already holds an
   * instance inject it without a provider.
   */
  public static void injectCrashService(SplashScreenActivity instance, Bit4Crash crashService) {
    instance.crashService = crashService;
  }

  public static void injectDeepLinkService(SplashScreenActivity instance,
      Bit4DeepLink deepLinkService) {
    instance.deepLinkService = deepLinkService;
  }

  public static void injectPrefsRepository(SplashScreenActivity instance,
      DigitalDNAPreferencesRepository prefsRepository) {
    instance.prefsRepository = prefsRepository;
  }
}
