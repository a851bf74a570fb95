/*
 * Fills five fields of a FilePreviewFragment (crash reporting, analytics, location, profiles
 * repository and logger) by taking one object from each stored Provider and assigning it straight
 * to the fragment. The providers are captured once, through the constructor or create, and reused
 * for every fragment passed to injectMembers. Each static inject method performs a single field
 * assignment, so a caller can set one field without building the injector. The assignments write
 * the fields directly from another class, so those fields in FilePreviewFragment must stay
 * accessible within this package.
 */
package com.belvovio.digitaldnang.view.fragments;

import com.belvovio.bms.bit4analytics.Bit4Analytics;
import com.belvovio.bms.bit4crash.Bit4Crash;
import com.belvovio.bms.bit4locationmanager.Bit4LocationManager;
import com.belvovio.digitaldnang.core.logger.BitLogger;
import com.belvovio.digitaldnang.data.profiles.repository.ProfilesRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Holds no per-fragment state, so one injector instance can serve any number of
 * FilePreviewFragment objects.
 */
public final class FilePreviewFragment_MembersInjector implements MembersInjector<FilePreviewFragment> {
  private final Provider<Bit4Crash> crashServiceProvider;

  private final Provider<Bit4Analytics> analyticsServiceProvider;

  private final Provider<Bit4LocationManager> locationServiceProvider;

  private final Provider<ProfilesRepository> profilesRepositoryProvider;

  private final Provider<BitLogger> loggerProvider;

  public FilePreviewFragment_MembersInjector(Provider<Bit4Crash> crashServiceProvider,
      Provider<Bit4Analytics> analyticsServiceProvider,
      Provider<Bit4LocationManager> locationServiceProvider,
      Provider<ProfilesRepository> profilesRepositoryProvider, Provider<BitLogger> loggerProvider) {
    this.crashServiceProvider = crashServiceProvider;
    this.analyticsServiceProvider = analyticsServiceProvider;
    this.locationServiceProvider = locationServiceProvider;
    this.profilesRepositoryProvider = profilesRepositoryProvider;
    this.loggerProvider = loggerProvider;
  }

  /**
   * Equivalent to calling the constructor, but typed as MembersInjector so callers depend only on
   * the interface.
   */
  public static MembersInjector<FilePreviewFragment> create(
      Provider<Bit4Crash> crashServiceProvider, Provider<Bit4Analytics> analyticsServiceProvider,
      Provider<Bit4LocationManager> locationServiceProvider,
      Provider<ProfilesRepository> profilesRepositoryProvider, Provider<BitLogger> loggerProvider) {
    return new FilePreviewFragment_MembersInjector(crashServiceProvider, analyticsServiceProvider, locationServiceProvider, profilesRepositoryProvider, loggerProvider);
  }

  /**
   * Assignments run in a fixed order: crash, analytics, location, profiles, logger. If a
   * provider's get() throws, every field after it stays unset.
   */
  @Override
  public void injectMembers(FilePreviewFragment instance) {
    // Each get() runs at injection time, so whether two fragments share an instance depends on how
    // the provider is scoped, not on this class.
    injectCrashService(instance, crashServiceProvider.get());
    injectAnalyticsService(instance, analyticsServiceProvider.get());
    injectLocationService(instance, locationServiceProvider.get());
    injectProfilesRepository(instance, profilesRepositoryProvider.get());
    injectLogger(instance, loggerProvider.get());
  }

  /**
   * Writes the field whatever value is passed, including null; no check is made here.
   */
  public static void injectCrashService(FilePreviewFragment instance, Bit4Crash crashService) {
    instance.crashService = crashService;
  }

  public static void injectAnalyticsService(FilePreviewFragment instance,
      Bit4Analytics analyticsService) {
    instance.analyticsService = analyticsService;
  }

  public static void injectLocationService(FilePreviewFragment instance,
      Bit4LocationManager locationService) {
    instance.locationService = locationService;
  }

  public static void injectProfilesRepository(FilePreviewFragment instance,
      ProfilesRepository profilesRepository) {
    instance.profilesRepository = profilesRepository;
  }

  public static void injectLogger(FilePreviewFragment instance, BitLogger logger) {
    instance.logger = logger;
  }
}
