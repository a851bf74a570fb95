/*
 * Sets three fields of MultiSignatureActivity for Dagger: the signature mode manager, the profiles
 * repository and the logger. Each provider is stored at construction. injectMembers pulls one
 * value from each provider and writes it through the matching static inject method. Those methods
 * assign the fields directly, so the fields cannot be private, and each method can also be called
 * on its own to set a single field.
 */
package com.belvovio.digitaldnang.view.signatures;

import com.belvovio.digitaldnang.core.logger.BitLogger;
import com.belvovio.digitaldnang.data.profiles.repository.ProfilesRepository;
import com.belvovio.digitaldnang.view.managers.SignatureModeManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MultiSignatureActivity_MembersInjector implements MembersInjector<MultiSignatureActivity> {
  private final Provider<SignatureModeManager> signatureModeManagerProvider;

  private final Provider<ProfilesRepository> profilesRepositoryProvider;

  private final Provider<BitLogger> loggerProvider;

  /**
   * Stores the providers without calling them; nothing is resolved until injectMembers runs.
   */
  public MultiSignatureActivity_MembersInjector(
      Provider<SignatureModeManager> signatureModeManagerProvider,
      Provider<ProfilesRepository> profilesRepositoryProvider, Provider<BitLogger> loggerProvider) {
    this.signatureModeManagerProvider = signatureModeManagerProvider;
    this.profilesRepositoryProvider = profilesRepositoryProvider;
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<MultiSignatureActivity> create(
      Provider<SignatureModeManager> signatureModeManagerProvider,
      Provider<ProfilesRepository> profilesRepositoryProvider, Provider<BitLogger> loggerProvider) {
    return new MultiSignatureActivity_MembersInjector(signatureModeManagerProvider, profilesRepositoryProvider, loggerProvider);
  }

  @Override
  public void injectMembers(MultiSignatureActivity instance) {
    // Providers are queried in this order, so any side effect of one get() happens before the next
    // one is called.
    injectSignatureModeManager(instance, signatureModeManagerProvider.get());
    injectProfilesRepository(instance, profilesRepositoryProvider.get());
    injectLogger(instance, loggerProvider.get());
  }

  public static void injectSignatureModeManager(MultiSignatureActivity instance,
      SignatureModeManager signatureModeManager) {
    instance.signatureModeManager = signatureModeManager;
  }

  public static void injectProfilesRepository(MultiSignatureActivity instance,
      ProfilesRepository profilesRepository) {
    instance.profilesRepository = profilesRepository;
  }

  public static void injectLogger(MultiSignatureActivity instance, BitLogger logger) {
    instance.logger = logger;
  }
}
