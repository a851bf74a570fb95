/*
 * Builds a MultiFileSignerManager from a Context taken from a Provider. get() fetches the Context
 * on each call and delegates to newInstance, and create() only wraps the provider.
 */
package com.belvovio.digitaldnang.view.signatures.manager;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MultiFileSignerManager_Factory implements Factory<MultiFileSignerManager> {
  private final Provider<Context> contextProvider;

  public MultiFileSignerManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MultiFileSignerManager get() {
    return newInstance(contextProvider.get());
  }

  public static MultiFileSignerManager_Factory create(Provider<Context> contextProvider) {
    return new MultiFileSignerManager_Factory(contextProvider);
  }

  /**
   * Calls the constructor directly, for use when a Context is already at hand.
   */
  public static MultiFileSignerManager newInstance(Context context) {
    return new MultiFileSignerManager(context);
  }
}
