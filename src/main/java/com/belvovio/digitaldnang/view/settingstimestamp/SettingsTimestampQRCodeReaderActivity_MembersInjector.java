/*
 * Fills the activity's qrcodeScanner field for Dagger. injectMembers asks the provider for a
 * scanner on each call and passes it to injectQrcodeScanner, which writes the field directly, so
 * that field cannot be private.
 */
package com.belvovio.digitaldnang.view.settingstimestamp;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsTimestampQRCodeReaderActivity_MembersInjector implements MembersInjector<SettingsTimestampQRCodeReaderActivity> {
  private final Provider<TimestampProviderQRCodeScanner> qrcodeScannerProvider;

  public SettingsTimestampQRCodeReaderActivity_MembersInjector(
      Provider<TimestampProviderQRCodeScanner> qrcodeScannerProvider) {
    this.qrcodeScannerProvider = qrcodeScannerProvider;
  }

  public static MembersInjector<SettingsTimestampQRCodeReaderActivity> create(
      Provider<TimestampProviderQRCodeScanner> qrcodeScannerProvider) {
    return new SettingsTimestampQRCodeReaderActivity_MembersInjector(qrcodeScannerProvider);
  }

  @Override
  public void injectMembers(SettingsTimestampQRCodeReaderActivity instance) {
    // Calls get() once per injection; whether repeated injections share one scanner depends on the
    // provider's scope.
    injectQrcodeScanner(instance, qrcodeScannerProvider.get());
  }

  public static void injectQrcodeScanner(SettingsTimestampQRCodeReaderActivity instance,
      TimestampProviderQRCodeScanner qrcodeScanner) {
    instance.qrcodeScanner = qrcodeScanner;
  }
}
