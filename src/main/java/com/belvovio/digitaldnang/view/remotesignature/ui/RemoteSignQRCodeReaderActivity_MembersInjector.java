/*
 * Sets the qrcodeScanner field of a RemoteSignQRCodeReaderActivity. injectMembers resolves a
 * RemoteSignatureQRCodeScanner from the provider and passes it to the static injectQrcodeScanner,
 * which assigns the field directly. The scanner type resolves from this package without an import,
 * and the field must be non-private for the assignment to compile.
 */
package com.belvovio.digitaldnang.view.remotesignature.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RemoteSignQRCodeReaderActivity_MembersInjector implements MembersInjector<RemoteSignQRCodeReaderActivity> {
  private final Provider<RemoteSignatureQRCodeScanner> qrcodeScannerProvider;

  public RemoteSignQRCodeReaderActivity_MembersInjector(
      Provider<RemoteSignatureQRCodeScanner> qrcodeScannerProvider) {
    this.qrcodeScannerProvider = qrcodeScannerProvider;
  }

  public static MembersInjector<RemoteSignQRCodeReaderActivity> create(
      Provider<RemoteSignatureQRCodeScanner> qrcodeScannerProvider) {
    return new RemoteSignQRCodeReaderActivity_MembersInjector(qrcodeScannerProvider);
  }

  @Override
  public void injectMembers(RemoteSignQRCodeReaderActivity instance) {
    injectQrcodeScanner(instance, qrcodeScannerProvider.get());
  }

  public static void injectQrcodeScanner(RemoteSignQRCodeReaderActivity instance,
      RemoteSignatureQRCodeScanner qrcodeScanner) {
    instance.qrcodeScanner = qrcodeScanner;
  }
}
