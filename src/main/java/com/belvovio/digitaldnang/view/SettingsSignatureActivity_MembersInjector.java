/*
 * Fills four dependency fields of a SettingsSignatureActivity from Dagger providers. create or the
 * constructor takes one Provider per field, and injectMembers asks each provider for a value and
 * passes it to the matching static inject method, which assigns the activity field directly. The
 * static methods can also set one field alone. Each injectMembers call asks all four providers
 * again, so sharing of the objects depends on the providers' scope.
 */
package com.belvovio.digitaldnang.view;

import com.belvovio.bms.bit4crash.Bit4Crash;
import com.belvovio.bms.bit4locationmanager.Bit4LocationManager;
import com.belvovio.digitaldnang.controller.utils.CloudSyncUtils;
import com.belvovio.digitaldnang.data.profiles.repository.ProfilesRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SettingsSignatureActivity_MembersInjector implements MembersInjector<SettingsSignatureActivity> {
  private final Provider<Bit4Crash> crashServiceProvider;

  // Supplies the Bit4LocationManager written to the activity's locationService field.
  private final Provider<Bit4LocationManager> locationServiceProvider;

  private final Provider<ProfilesRepository> profilesRepositoryProvider;

  private final Provider<CloudSyncUtils> cloudSyncUtilsProvider;

  public SettingsSignatureActivity_MembersInjector(Provider<Bit4Crash> crashServiceProvider,
      Provider<Bit4LocationManager> locationServiceProvider,
      Provider<ProfilesRepository> profilesRepositoryProvider,
      Provider<CloudSyncUtils> cloudSyncUtilsProvider) {
    this.crashServiceProvider = crashServiceProvider;
    this.locationServiceProvider = locationServiceProvider;
    this.profilesRepositoryProvider = profilesRepositoryProvider;
    this.cloudSyncUtilsProvider = cloudSyncUtilsProvider;
  }

  public static MembersInjector<SettingsSignatureActivity> create(
      Provider<Bit4Crash> crashServiceProvider,
      Provider<Bit4LocationManager> locationServiceProvider,
      Provider<ProfilesRepository> profilesRepositoryProvider,
      Provider<CloudSyncUtils> cloudSyncUtilsProvider) {
    // Providers must come in constructor order; a swap between two providers of the same type
    // would not be caught.
    return new SettingsSignatureActivity_MembersInjector(crashServiceProvider, locationServiceProvider, profilesRepositoryProvider, cloudSyncUtilsProvider);
  }

  @Override
  public void injectMembers(SettingsSignatureActivity instance) {
    // Fields are assigned in this order; a provider that throws leaves earlier fields set and
    // later ones unchanged.
    injectCrashService(instance, crashServiceProvider.get());
    injectLocationService(instance, locationServiceProvider.get());
    injectProfilesRepository(instance, profilesRepositoryProvider.get());
    injectCloudSyncUtils(instance, cloudSyncUtilsProvider.get());
  }

  // Assigns the package-visible field, so the activity field must not be private.
  public static void injectCrashService(SettingsSignatureActivity instance, Bit4Crash crashService) {
    instance.crashService = crashService;
  }

  public static void injectLocationService(SettingsSignatureActivity instance,
      Bit4LocationManager locationService) {
    instance.locationService = locationService;
  }

  public static void injectProfilesRepository(SettingsSignatureActivity instance,
      ProfilesRepository profilesRepository) {
    instance.profilesRepository = profilesRepository;
  }

  public static void injectCloudSyncUtils(SettingsSignatureActivity instance,
      CloudSyncUtils cloudSyncUtils) {
    instance.cloudSyncUtils = cloudSyncUtils;
  }
}
