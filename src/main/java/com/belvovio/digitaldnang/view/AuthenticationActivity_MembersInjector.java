/*
 * Fills AuthenticationActivity's crash service field from a provider. create builds the injector,
 * and each injectMembers call asks the provider for a value and assigns it through
 * injectCrashService.
 */
package com.belvovio.digitaldnang.view;

import com.belvovio.bms.bit4crash.Bit4Crash;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AuthenticationActivity_MembersInjector implements MembersInjector<AuthenticationActivity> {
  private final Provider<Bit4Crash> crashServiceProvider;

  public AuthenticationActivity_MembersInjector(Provider<Bit4Crash> crashServiceProvider) {
    this.crashServiceProvider = crashServiceProvider;
  }

  public static MembersInjector<AuthenticationActivity> create(
      Provider<Bit4Crash> crashServiceProvider) {
    return new AuthenticationActivity_MembersInjector(crashServiceProvider);
  }

  @Override
  public void injectMembers(AuthenticationActivity instance) {
    injectCrashService(instance, crashServiceProvider.get());
  }

  /**
   * Assigns the field directly, so crashService must stay non-private and in this package.
   */
  public static void injectCrashService(AuthenticationActivity instance, Bit4Crash crashService) {
    instance.crashService = crashService;
  }
}
