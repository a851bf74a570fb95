/*
 * Dagger factory for ProfilesRepositoryImpl. get resolves a ProfilesDataSource from its provider,
 * and newInstance hands it to the repository constructor.
 */
package com.belvovio.digitaldnang.data.profiles.repository;

import com.belvovio.digitaldnang.data.profiles.datasource.ProfilesDataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfilesRepositoryImpl_Factory implements Factory<ProfilesRepositoryImpl> {
  /**
   * Resolved on each get, so each call builds a new repository around whatever data source the
   * provider returns.
   */
  private final Provider<ProfilesDataSource> dataSourceProvider;

  public ProfilesRepositoryImpl_Factory(Provider<ProfilesDataSource> dataSourceProvider) {
    this.dataSourceProvider = dataSourceProvider;
  }

  @Override
  public ProfilesRepositoryImpl get() {
    return newInstance(dataSourceProvider.get());
  }

  public static ProfilesRepositoryImpl_Factory create(
      Provider<ProfilesDataSource> dataSourceProvider) {
    return new ProfilesRepositoryImpl_Factory(dataSourceProvider);
  }

  /**
   * Static path for callers that already hold a data source; it builds a new repository directly.
   */
  public static ProfilesRepositoryImpl newInstance(ProfilesDataSource dataSource) {
    return new ProfilesRepositoryImpl(dataSource);
  }
}
