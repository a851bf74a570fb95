/*
 * Supplies RemoteSignatureQRCodeScanner instances built from an Android Context. get() reads the
 * Context from its provider and passes it to the static provideRemoteSignatureQRCodeScanner, which
 * calls the RemoteSignatureQRCodeScannerModule singleton. create builds the factory from a
 * provider, and the static provide method can be called without a factory.
 */
package com.belvovio.digitaldnang.view.remotesignature.di;

import android.content.Context;

import com.belvovio.digitaldnang.view.remotesignature.ui.RemoteSignatureQRCodeScanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RemoteSignatureQRCodeScannerModule_ProvideRemoteSignatureQRCodeScannerFactory implements Factory<RemoteSignatureQRCodeScanner> {
  private final Provider<Context> contextProvider;

  public RemoteSignatureQRCodeScannerModule_ProvideRemoteSignatureQRCodeScannerFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RemoteSignatureQRCodeScanner get() {
    return provideRemoteSignatureQRCodeScanner(contextProvider.get());
  }

  public static RemoteSignatureQRCodeScannerModule_ProvideRemoteSignatureQRCodeScannerFactory create(
      Provider<Context> contextProvider) {
    return new RemoteSignatureQRCodeScannerModule_ProvideRemoteSignatureQRCodeScannerFactory(contextProvider);
  }

  public static RemoteSignatureQRCodeScanner provideRemoteSignatureQRCodeScanner(Context context) {
    // A null from the module throws here instead of reaching the consumer as null.
    return Preconditions.checkNotNullFromProvides(RemoteSignatureQRCodeScannerModule.INSTANCE.provideRemoteSignatureQRCodeScanner(context));
  }
}
