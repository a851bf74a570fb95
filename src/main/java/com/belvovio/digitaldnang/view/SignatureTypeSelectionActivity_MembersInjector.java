/*
 * Dagger members injector for SignatureTypeSelectionActivity. It keeps a Bit4Crash provider and
 * copies a fresh get() result into the activity's crashService field each time injectMembers runs.
 */
package com.belvovio.digitaldnang.view;

import com.belvovio.bms.bit4crash.Bit4Crash;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SignatureTypeSelectionActivity_MembersInjector implements MembersInjector<SignatureTypeSelectionActivity> {
  private final Provider<Bit4Crash> crashServiceProvider;

  public SignatureTypeSelectionActivity_MembersInjector(Provider<Bit4Crash> crashServiceProvider) {
    this.crashServiceProvider = crashServiceProvider;
  }

  public static MembersInjector<SignatureTypeSelectionActivity> create(
      Provider<Bit4Crash> crashServiceProvider) {
    return new SignatureTypeSelectionActivity_MembersInjector(crashServiceProvider);
  }

  @Override
  public void injectMembers(SignatureTypeSelectionActivity instance) {
    injectCrashService(instance, crashServiceProvider.get());
  }

  /**
   * Static so the same assignment can be done with an instance the caller already has, without
   * going through a provider.
   */
  public static void injectCrashService(SignatureTypeSelectionActivity instance,
      Bit4Crash crashService) {
    instance.crashService = crashService;
  }
}
