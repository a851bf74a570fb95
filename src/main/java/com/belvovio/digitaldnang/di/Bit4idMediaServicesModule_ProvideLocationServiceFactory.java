/*
 * Supplies Bit4LocationManager to the Dagger graph. get resolves a Context from its provider and
 * passes it to the module singleton's provideLocationService. checkNotNullFromProvides turns a
 * null result into an immediate NullPointerException.
 */
package com.belvovio.digitaldnang.di;

import android.content.Context;

import com.belvovio.bms.bit4locationmanager.Bit4LocationManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class Bit4idMediaServicesModule_ProvideLocationServiceFactory implements Factory<Bit4LocationManager> {
  private final Provider<Context> contextProvider;

  public Bit4idMediaServicesModule_ProvideLocationServiceFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public Bit4LocationManager get() {
    // The Context is resolved on each call, and the module is asked for the location manager each
    // time.
    return provideLocationService(contextProvider.get());
  }

  public static Bit4idMediaServicesModule_ProvideLocationServiceFactory create(
      Provider<Context> contextProvider) {
    return new Bit4idMediaServicesModule_ProvideLocationServiceFactory(contextProvider);
  }

  public static Bit4LocationManager provideLocationService(Context context) {
    // Passes the module's result through unchanged unless it is null.
    return Preconditions.checkNotNullFromProvides(Bit4idMediaServicesModule.INSTANCE.provideLocationService(context));
  }
}
