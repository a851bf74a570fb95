/*
 * Fills BrowserActivity's crash service and bookmark storage fields from two providers. create
 * builds the injector, and each injectMembers call asks both providers for a value and assigns the
 * results through the static helpers.
 */
package com.belvovio.digitaldnang.view;

import com.belvovio.bit4browser.storage.PreferencesStorage;
import com.belvovio.bms.bit4crash.Bit4Crash;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BrowserActivity_MembersInjector implements MembersInjector<BrowserActivity> {
  private final Provider<Bit4Crash> crashServiceProvider;

  private final Provider<PreferencesStorage> bookmarksStorageProvider;

  public BrowserActivity_MembersInjector(Provider<Bit4Crash> crashServiceProvider,
      Provider<PreferencesStorage> bookmarksStorageProvider) {
    this.crashServiceProvider = crashServiceProvider;
    this.bookmarksStorageProvider = bookmarksStorageProvider;
  }

  public static MembersInjector<BrowserActivity> create(Provider<Bit4Crash> crashServiceProvider,
      Provider<PreferencesStorage> bookmarksStorageProvider) {
    return new BrowserActivity_MembersInjector(crashServiceProvider, bookmarksStorageProvider);
  }

  @Override
  public void injectMembers(BrowserActivity instance) {
    // Crash service first, then bookmark storage, with each helper writing one field.
    injectCrashService(instance, crashServiceProvider.get());
    injectBookmarksStorage(instance, bookmarksStorageProvider.get());
  }

  public static void injectCrashService(BrowserActivity instance, Bit4Crash crashService) {
    instance.crashService = crashService;
  }

  /**
   * Writes the field directly, so bookmarksStorage, like crashService, must stay non-private and
   * visible in this package.
   */
  public static void injectBookmarksStorage(BrowserActivity instance,
      PreferencesStorage bookmarksStorage) {
    instance.bookmarksStorage = bookmarksStorage;
  }
}
