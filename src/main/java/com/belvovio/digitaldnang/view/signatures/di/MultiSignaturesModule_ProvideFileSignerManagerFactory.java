/*
 * Supplies a FileSignerManager by reading a Context from its Provider and passing it to
 * provideFileSignerManager on the MultiSignaturesModule singleton. get() repeats this lookup on
 * every call.
 */
package com.belvovio.digitaldnang.view.signatures.di;

import android.content.Context;

import com.belvovio.digitaldnang.view.signatures.manager.FileSignerManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MultiSignaturesModule_ProvideFileSignerManagerFactory implements Factory<FileSignerManager> {
  private final Provider<Context> contextProvider;

  public MultiSignaturesModule_ProvideFileSignerManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public FileSignerManager get() {
    return provideFileSignerManager(contextProvider.get());
  }

  public static MultiSignaturesModule_ProvideFileSignerManagerFactory create(
      Provider<Context> contextProvider) {
    return new MultiSignaturesModule_ProvideFileSignerManagerFactory(contextProvider);
  }

  public static FileSignerManager provideFileSignerManager(Context context) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // this factory never hands out null.
    return Preconditions.checkNotNullFromProvides(MultiSignaturesModule.INSTANCE.provideFileSignerManager(context));
  }
}
