/*
 * Supplies PreferencesStorage for bookmarks. get resolves a Context from its provider, and
 * provideBookmarksStorage hands it to AppModule's singleton instance. A null result from the
 * module makes checkNotNullFromProvides throw when the storage is injected.
 */
package com.belvovio.digitaldnang.di.modules;

import android.content.Context;

import com.belvovio.bit4browser.storage.PreferencesStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideBookmarksStorageFactory implements Factory<PreferencesStorage> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvideBookmarksStorageFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PreferencesStorage get() {
    // The Context is resolved fresh per get; any reuse of the storage is decided by the module or
    // the component, not here.
    return provideBookmarksStorage(contextProvider.get());
  }

  public static AppModule_ProvideBookmarksStorageFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideBookmarksStorageFactory(contextProvider);
  }

  public static PreferencesStorage provideBookmarksStorage(Context context) {
    // Throws a NullPointerException if the module returns null; otherwise returns the same object.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideBookmarksStorage(context));
  }
}
