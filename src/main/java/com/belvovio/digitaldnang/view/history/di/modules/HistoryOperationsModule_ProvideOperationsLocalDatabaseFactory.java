/*
 * Opens or builds the LocalDatabase for operation history from an Android Context, delegating to
 * the module's provideOperationsLocalDatabase and checking for null. The Context comes from the
 * stored provider at each get(), and the database then feeds the repository factory. This class
 * caches nothing, so whether the database is a single instance depends on the module or on how the
 * binding is scoped.
 */
package com.belvovio.digitaldnang.view.history.di.modules;

import android.content.Context;

import com.belvovio.historymanager.data.LocalDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HistoryOperationsModule_ProvideOperationsLocalDatabaseFactory implements Factory<LocalDatabase> {
  private final Provider<Context> contextProvider;

  public HistoryOperationsModule_ProvideOperationsLocalDatabaseFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LocalDatabase get() {
    // The Context is resolved only at call time, so no database work happens when the factory is
    // constructed.
    return provideOperationsLocalDatabase(contextProvider.get());
  }

  public static HistoryOperationsModule_ProvideOperationsLocalDatabaseFactory create(
      Provider<Context> contextProvider) {
    return new HistoryOperationsModule_ProvideOperationsLocalDatabaseFactory(contextProvider);
  }

  public static LocalDatabase provideOperationsLocalDatabase(Context context) {
    // An exception is thrown if the module returns null, so callers always receive a database
    // object.
    return Preconditions.checkNotNullFromProvides(HistoryOperationsModule.INSTANCE.provideOperationsLocalDatabase(context));
  }
}
