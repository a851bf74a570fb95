/*
 * Fills SupportActivity's injected field. injectMembers takes a Bit4Crash from the provider and
 * writes it into crashService through the static helper. That helper can also be called directly
 * with a ready instance.
 */
package com.belvovio.digitaldnang.view.support;

import com.belvovio.bms.bit4crash.Bit4Crash;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SupportActivity_MembersInjector implements MembersInjector<SupportActivity> {
  private final Provider<Bit4Crash> crashServiceProvider;

  public SupportActivity_MembersInjector(Provider<Bit4Crash> crashServiceProvider) {
    this.crashServiceProvider = crashServiceProvider;
  }

  public static MembersInjector<SupportActivity> create(Provider<Bit4Crash> crashServiceProvider) {
    return new SupportActivity_MembersInjector(crashServiceProvider);
  }

  @Override
  public void injectMembers(SupportActivity instance) {
    injectCrashService(instance, crashServiceProvider.get());
  }

  public static void injectCrashService(SupportActivity instance, Bit4Crash crashService) {
    // A direct field write, which needs crashService to stay non-private and visible within this
    // package.
    instance.crashService = crashService;
  }
}
