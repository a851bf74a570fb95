/*
 * Fills the signatureModeManager, profilesRepository and logger fields of a
 * HomeMultiSignatureFragment from three Providers. The constructor and create() only store the
 * providers. injectMembers then takes one value from each and passes it to a static setter that
 * writes the field directly. The fields must therefore be reachable from this package, and they
 * are set in the order manager, repository, logger.
 */
package com.belvovio.digitaldnang.view.signatures.home;

import com.belvovio.digitaldnang.core.logger.BitLogger;
import com.belvovio.digitaldnang.data.profiles.repository.ProfilesRepository;
import com.belvovio.digitaldnang.view.managers.SignatureModeManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeMultiSignatureFragment_MembersInjector implements MembersInjector<HomeMultiSignatureFragment> {
  private final Provider<SignatureModeManager> signatureModeManagerProvider;

  private final Provider<ProfilesRepository> profilesRepositoryProvider;

  private final Provider<BitLogger> loggerProvider;

  public HomeMultiSignatureFragment_MembersInjector(
      Provider<SignatureModeManager> signatureModeManagerProvider,
      Provider<ProfilesRepository> profilesRepositoryProvider,
      Provider<BitLogger> loggerProvider) {
    this.signatureModeManagerProvider = signatureModeManagerProvider;
    this.profilesRepositoryProvider = profilesRepositoryProvider;
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<HomeMultiSignatureFragment> create(
      Provider<SignatureModeManager> signatureModeManagerProvider,
      Provider<ProfilesRepository> profilesRepositoryProvider,
      Provider<BitLogger> loggerProvider) {
    return new HomeMultiSignatureFragment_MembersInjector(signatureModeManagerProvider, profilesRepositoryProvider, loggerProvider);
  }

  /**
   * Every call asks each provider for a value again. Whether the fragment shares instances with
   * other objects therefore depends on how those providers are bound.
   */
  @Override
  public void injectMembers(HomeMultiSignatureFragment instance) {
    injectSignatureModeManager(instance, signatureModeManagerProvider.get());
    injectProfilesRepository(instance, profilesRepositoryProvider.get());
    injectLogger(instance, loggerProvider.get());
  }

  /**
   * The static setters let a caller assign a single field without holding any providers.
   */
  public static void injectSignatureModeManager(HomeMultiSignatureFragment instance,
      SignatureModeManager signatureModeManager) {
    instance.signatureModeManager = signatureModeManager;
  }

  public static void injectProfilesRepository(HomeMultiSignatureFragment instance,
      ProfilesRepository profilesRepository) {
    instance.profilesRepository = profilesRepository;
  }

  public static void injectLogger(HomeMultiSignatureFragment instance, BitLogger logger) {
    instance.logger = logger;
  }
}
