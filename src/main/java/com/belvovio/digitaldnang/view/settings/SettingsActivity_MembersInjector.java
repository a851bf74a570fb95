/*
 * Sets SettingsActivity's prefsRepository field. injectMembers takes a
 * DigitalDNAPreferencesRepository from the provider on each call and passes it to the static
 * injectPrefsRepository. SettingsActivity reads that field in onCreate when it builds the crash
 * and analytics switches, so injection has to finish before that point.
 */
package com.belvovio.digitaldnang.view.settings;

import com.belvovio.digitaldnang.data.preferences.repository.DigitalDNAPreferencesRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsActivity_MembersInjector implements MembersInjector<SettingsActivity> {
  private final Provider<DigitalDNAPreferencesRepository> prefsRepositoryProvider;

  public SettingsActivity_MembersInjector(
      Provider<DigitalDNAPreferencesRepository> prefsRepositoryProvider) {
    this.prefsRepositoryProvider = prefsRepositoryProvider;
  }

  public static MembersInjector<SettingsActivity> create(
      Provider<DigitalDNAPreferencesRepository> prefsRepositoryProvider) {
    return new SettingsActivity_MembersInjector(prefsRepositoryProvider);
  }

  @Override
  public void injectMembers(SettingsActivity instance) {
    injectPrefsRepository(instance, prefsRepositoryProvider.get());
  }

  public static void injectPrefsRepository(SettingsActivity instance,
      DigitalDNAPreferencesRepository prefsRepository) {
    instance.prefsRepository = prefsRepository;
  }
}
