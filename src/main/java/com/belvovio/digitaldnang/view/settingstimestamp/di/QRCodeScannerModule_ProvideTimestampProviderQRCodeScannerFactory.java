/*
 * Supplies TimestampProviderQRCodeScanner instances to Dagger by delegating to
 * QRCodeScannerModule. get() takes a Context from the provider on every call and passes it to the
 * static provideTimestampProviderQRCodeScanner, which calls the module's single INSTANCE and
 * rejects a null result.
 */
package com.belvovio.digitaldnang.view.settingstimestamp.di;

import android.content.Context;

import com.belvovio.digitaldnang.view.settingstimestamp.TimestampProviderQRCodeScanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class QRCodeScannerModule_ProvideTimestampProviderQRCodeScannerFactory implements Factory<TimestampProviderQRCodeScanner> {
  private final Provider<Context> contextProvider;

  public QRCodeScannerModule_ProvideTimestampProviderQRCodeScannerFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TimestampProviderQRCodeScanner get() {
    return provideTimestampProviderQRCodeScanner(contextProvider.get());
  }

  public static QRCodeScannerModule_ProvideTimestampProviderQRCodeScannerFactory create(
      Provider<Context> contextProvider) {
    return new QRCodeScannerModule_ProvideTimestampProviderQRCodeScannerFactory(contextProvider);
  }

  public static TimestampProviderQRCodeScanner provideTimestampProviderQRCodeScanner(
      Context context) {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null.
    return Preconditions.checkNotNullFromProvides(QRCodeScannerModule.INSTANCE.provideTimestampProviderQRCodeScanner(context));
  }
}
