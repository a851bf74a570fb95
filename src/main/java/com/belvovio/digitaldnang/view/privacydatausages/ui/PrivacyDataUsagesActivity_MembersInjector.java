/*
 * Sets the prefsRepository field of a PrivacyDataUsagesActivity. injectMembers fetches a
 * DigitalDNAPreferencesRepository from the provider each time it runs and passes it to the static
 * injectPrefsRepository, which writes the field. The static create wraps a provider in a new
 * injector.
 */
package com.belvovio.digitaldnang.view.privacydatausages.ui;

import com.belvovio.digitaldnang.data.preferences.repository.DigitalDNAPreferencesRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PrivacyDataUsagesActivity_MembersInjector implements MembersInjector<PrivacyDataUsagesActivity> {
  private final Provider<DigitalDNAPreferencesRepository> prefsRepositoryProvider;

  public PrivacyDataUsagesActivity_MembersInjector(
      Provider<DigitalDNAPreferencesRepository> prefsRepositoryProvider) {
    this.prefsRepositoryProvider = prefsRepositoryProvider;
  }

  public static MembersInjector<PrivacyDataUsagesActivity> create(
      Provider<DigitalDNAPreferencesRepository> prefsRepositoryProvider) {
    return new PrivacyDataUsagesActivity_MembersInjector(prefsRepositoryProvider);
  }

  @Override
  public void injectMembers(PrivacyDataUsagesActivity instance) {
    injectPrefsRepository(instance, prefsRepositoryProvider.get());
  }

  public static void injectPrefsRepository(PrivacyDataUsagesActivity instance,
      DigitalDNAPreferencesRepository prefsRepository) {
    // This is a plain field assignment, so prefsRepository can't be private, and any earlier value
    // is overwritten.
    instance.prefsRepository = prefsRepository;
  }
}
