/*
 * Fills a LastPositionActivity's crashService field with a Bit4Crash. injectMembers asks the
 * provider for a value on each call and hands it to the static injectCrashService, which assigns
 * the field directly.
 */
package com.belvovio.digitaldnang.view.lastposition;

import com.belvovio.bms.bit4crash.Bit4Crash;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LastPositionActivity_MembersInjector implements MembersInjector<LastPositionActivity> {
  private final Provider<Bit4Crash> crashServiceProvider;

  public LastPositionActivity_MembersInjector(Provider<Bit4Crash> crashServiceProvider) {
    this.crashServiceProvider = crashServiceProvider;
  }

  public static MembersInjector<LastPositionActivity> create(
      Provider<Bit4Crash> crashServiceProvider) {
    return new LastPositionActivity_MembersInjector(crashServiceProvider);
  }

  @Override
  public void injectMembers(LastPositionActivity instance) {
    injectCrashService(instance, crashServiceProvider.get());
  }

  public static void injectCrashService(LastPositionActivity instance, Bit4Crash crashService) {
    // Direct assignment needs crashService to be non-private and reachable from this package.
    instance.crashService = crashService;
  }
}
