/*
 * Dagger factory for ProfilesDataSourceImpl. get resolves a SharedPreferences from its provider,
 * and newInstance passes it to the constructor.
 */
package com.belvovio.digitaldnang.data.profiles.datasource;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfilesDataSourceImpl_Factory implements Factory<ProfilesDataSourceImpl> {
  /**
   * A Provider rather than a value, so the preferences are resolved on each get call; nothing is
   * cached in this factory.
   */
  private final Provider<SharedPreferences> preferencesProvider;

  public ProfilesDataSourceImpl_Factory(Provider<SharedPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public ProfilesDataSourceImpl get() {
    return newInstance(preferencesProvider.get());
  }

  public static ProfilesDataSourceImpl_Factory create(
      Provider<SharedPreferences> preferencesProvider) {
    return new ProfilesDataSourceImpl_Factory(preferencesProvider);
  }

  /**
   * Static path that skips the provider and builds a new data source from preferences the caller
   * already holds.
   */
  public static ProfilesDataSourceImpl newInstance(SharedPreferences preferences) {
    return new ProfilesDataSourceImpl(preferences);
  }
}
