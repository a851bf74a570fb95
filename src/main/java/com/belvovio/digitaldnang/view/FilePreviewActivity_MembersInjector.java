/*
 * Fills the four injected fields of FilePreviewActivity from providers. The constructor, or
 * create, stores one provider per field; injectMembers then asks each provider for a value and
 * assigns it through a static setter. Fields are set in the order analytics, location, profiles
 * repository, signature mode manager. Each provider is queried once per injectMembers call, so
 * whether instances are shared depends on how the providers are scoped.
 */
package com.belvovio.digitaldnang.view;

import com.belvovio.bms.bit4analytics.Bit4Analytics;
import com.belvovio.bms.bit4locationmanager.Bit4LocationManager;
import com.belvovio.digitaldnang.data.profiles.repository.ProfilesRepository;
import com.belvovio.digitaldnang.view.managers.SignatureModeManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class FilePreviewActivity_MembersInjector implements MembersInjector<FilePreviewActivity> {
  private final Provider<Bit4Analytics> analyticsServiceProvider;

  private final Provider<Bit4LocationManager> locationServiceProvider;

  private final Provider<ProfilesRepository> profilesRepositoryProvider;

  private final Provider<SignatureModeManager> signatureModeManagerProvider;

  public FilePreviewActivity_MembersInjector(Provider<Bit4Analytics> analyticsServiceProvider,
      Provider<Bit4LocationManager> locationServiceProvider,
      Provider<ProfilesRepository> profilesRepositoryProvider,
      Provider<SignatureModeManager> signatureModeManagerProvider) {
    this.analyticsServiceProvider = analyticsServiceProvider;
    this.locationServiceProvider = locationServiceProvider;
    this.profilesRepositoryProvider = profilesRepositoryProvider;
    this.signatureModeManagerProvider = signatureModeManagerProvider;
  }

  public static MembersInjector<FilePreviewActivity> create(
      Provider<Bit4Analytics> analyticsServiceProvider,
      Provider<Bit4LocationManager> locationServiceProvider,
      Provider<ProfilesRepository> profilesRepositoryProvider,
      Provider<SignatureModeManager> signatureModeManagerProvider) {
    return new FilePreviewActivity_MembersInjector(analyticsServiceProvider, locationServiceProvider, profilesRepositoryProvider, signatureModeManagerProvider);
  }

  // Must complete before the activity reads its injected fields, because onStart and the click
  // handlers use signatureModeManager and profilesRepository.
  @Override
  public void injectMembers(FilePreviewActivity instance) {
    injectAnalyticsService(instance, analyticsServiceProvider.get());
    injectLocationService(instance, locationServiceProvider.get());
    injectProfilesRepository(instance, profilesRepositoryProvider.get());
    injectSignatureModeManager(instance, signatureModeManagerProvider.get());
  }

  // Each static setter assigns a single field directly; writing the activity's protected fields
  // works because this class is in the same package.
  public static void injectAnalyticsService(FilePreviewActivity instance,
      Bit4Analytics analyticsService) {
    instance.analyticsService = analyticsService;
  }

  public static void injectLocationService(FilePreviewActivity instance,
      Bit4LocationManager locationService) {
    instance.locationService = locationService;
  }

  public static void injectProfilesRepository(FilePreviewActivity instance,
      ProfilesRepository profilesRepository) {
    instance.profilesRepository = profilesRepository;
  }

  public static void injectSignatureModeManager(FilePreviewActivity instance,
      SignatureModeManager signatureModeManager) {
    instance.signatureModeManager = signatureModeManager;
  }
}
