/*
 * Sets the profilesRepository field of a RemoteCertificatesListActivity. injectMembers takes a
 * ProfilesRepository from the provider on each call and hands it to the static
 * injectProfilesRepository, which assigns it. Because the field is written directly, it must stay
 * non-private and visible within this package.
 */
package com.belvovio.digitaldnang.view.remotesignature.ui;

import com.belvovio.digitaldnang.data.profiles.repository.ProfilesRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RemoteCertificatesListActivity_MembersInjector implements MembersInjector<RemoteCertificatesListActivity> {
  private final Provider<ProfilesRepository> profilesRepositoryProvider;

  public RemoteCertificatesListActivity_MembersInjector(
      Provider<ProfilesRepository> profilesRepositoryProvider) {
    this.profilesRepositoryProvider = profilesRepositoryProvider;
  }

  public static MembersInjector<RemoteCertificatesListActivity> create(
      Provider<ProfilesRepository> profilesRepositoryProvider) {
    return new RemoteCertificatesListActivity_MembersInjector(profilesRepositoryProvider);
  }

  @Override
  public void injectMembers(RemoteCertificatesListActivity instance) {
    // Each injectMembers call asks the provider again, so injecting the same instance twice may
    // replace the field's value.
    injectProfilesRepository(instance, profilesRepositoryProvider.get());
  }

  public static void injectProfilesRepository(RemoteCertificatesListActivity instance,
      ProfilesRepository profilesRepository) {
    instance.profilesRepository = profilesRepository;
  }
}
