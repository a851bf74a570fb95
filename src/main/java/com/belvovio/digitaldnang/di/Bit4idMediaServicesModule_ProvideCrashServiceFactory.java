/*
 * Supplies Bit4Crash to the Dagger graph. get resolves a DigitalDNAPreferencesRepository and
 * passes it to the module singleton's provideCrashService. A null result from the module is
 * rejected at injection time by checkNotNullFromProvides.
 */
package com.belvovio.digitaldnang.di;

import com.belvovio.bms.bit4crash.Bit4Crash;
import com.belvovio.digitaldnang.data.preferences.repository.DigitalDNAPreferencesRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class Bit4idMediaServicesModule_ProvideCrashServiceFactory implements Factory<Bit4Crash> {
  private final Provider<DigitalDNAPreferencesRepository> preferencesRepositoryProvider;

  public Bit4idMediaServicesModule_ProvideCrashServiceFactory(
      Provider<DigitalDNAPreferencesRepository> preferencesRepositoryProvider) {
    this.preferencesRepositoryProvider = preferencesRepositoryProvider;
  }

  @Override
  public Bit4Crash get() {
    // The repository is resolved on every get, and the module is asked for the crash service again
    // each time.
    return provideCrashService(preferencesRepositoryProvider.get());
  }

  public static Bit4idMediaServicesModule_ProvideCrashServiceFactory create(
      Provider<DigitalDNAPreferencesRepository> preferencesRepositoryProvider) {
    return new Bit4idMediaServicesModule_ProvideCrashServiceFactory(preferencesRepositoryProvider);
  }

  public static Bit4Crash provideCrashService(
      DigitalDNAPreferencesRepository preferencesRepository) {
    // Throws a NullPointerException if the module returns null; otherwise passes the value
    // through.
    return Preconditions.checkNotNullFromProvides(Bit4idMediaServicesModule.INSTANCE.provideCrashService(preferencesRepository));
  }
}
