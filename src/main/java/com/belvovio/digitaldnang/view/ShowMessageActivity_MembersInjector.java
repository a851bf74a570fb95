/*
 * Fills ShowMessageActivity's one dependency field, crashService, from a Dagger provider. Each
 * injectMembers call asks the provider for a value and assigns it through injectCrashService,
 * which can also be called on its own.
 */
package com.belvovio.digitaldnang.view;

import com.belvovio.bms.bit4crash.Bit4Crash;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ShowMessageActivity_MembersInjector implements MembersInjector<ShowMessageActivity> {
  private final Provider<Bit4Crash> crashServiceProvider;

  public ShowMessageActivity_MembersInjector(Provider<Bit4Crash> crashServiceProvider) {
    this.crashServiceProvider = crashServiceProvider;
  }

  public static MembersInjector<ShowMessageActivity> create(
      Provider<Bit4Crash> crashServiceProvider) {
    return new ShowMessageActivity_MembersInjector(crashServiceProvider);
  }

  @Override
  public void injectMembers(ShowMessageActivity instance) {
    // The provider is asked on every call, so the activity gets whatever object its scope returns.
    injectCrashService(instance, crashServiceProvider.get());
  }

  public static void injectCrashService(ShowMessageActivity instance, Bit4Crash crashService) {
    instance.crashService = crashService;
  }
}
