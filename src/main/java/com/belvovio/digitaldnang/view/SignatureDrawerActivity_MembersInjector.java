/*
 * Dagger members injector that sets the crash-reporting field of a SignatureDrawerActivity. It
 * keeps a Bit4Crash provider and, on each injectMembers call, asks it for an instance and writes
 * it into the activity's package-visible field through the static helper.
 */
package com.belvovio.digitaldnang.view;

import com.belvovio.bms.bit4crash.Bit4Crash;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SignatureDrawerActivity_MembersInjector implements MembersInjector<SignatureDrawerActivity> {
  private final Provider<Bit4Crash> crashServiceProvider;

  public SignatureDrawerActivity_MembersInjector(Provider<Bit4Crash> crashServiceProvider) {
    this.crashServiceProvider = crashServiceProvider;
  }

  public static MembersInjector<SignatureDrawerActivity> create(
      Provider<Bit4Crash> crashServiceProvider) {
    return new SignatureDrawerActivity_MembersInjector(crashServiceProvider);
  }

  @Override
  public void injectMembers(SignatureDrawerActivity instance) {
    // The provider is asked on every injection, so whether activities share one instance depends
    // on the binding's scope.
    injectCrashService(instance, crashServiceProvider.get());
  }

  public static void injectCrashService(SignatureDrawerActivity instance,
      Bit4Crash crashService) {
    instance.crashService = crashService;
  }
}
