/*
 * Supplies CoroutinesDispatcherProvider from AppModule's singleton instance, with no inputs. This
 * factory is stateless, so create returns one shared instance. A null from the module is rejected
 * by checkNotNullFromProvides.
 */
package com.belvovio.digitaldnang.di.modules;

import com.belvovio.digitaldnang.core.CoroutinesDispatcherProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideCoroutinesDispatcherProviderFactory implements Factory<CoroutinesDispatcherProvider> {
  @Override
  public CoroutinesDispatcherProvider get() {
    // Each get asks the module again; whether callers share a single dispatcher provider depends
    // on the module.
    return provideCoroutinesDispatcherProvider();
  }

  public static AppModule_ProvideCoroutinesDispatcherProviderFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CoroutinesDispatcherProvider provideCoroutinesDispatcherProvider() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideCoroutinesDispatcherProvider());
  }

  /**
   * Holder class defers creating the shared factory until create first runs.
   */
  private static final class InstanceHolder {
    private static final AppModule_ProvideCoroutinesDispatcherProviderFactory INSTANCE = new AppModule_ProvideCoroutinesDispatcherProviderFactory();
  }
}
