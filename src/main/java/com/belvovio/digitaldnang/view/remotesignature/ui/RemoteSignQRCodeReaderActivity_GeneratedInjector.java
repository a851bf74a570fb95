/*
 * Declares the one method a component implements to inject RemoteSignQRCodeReaderActivity.
 */
package com.belvovio.digitaldnang.view.remotesignature.ui;

public interface RemoteSignQRCodeReaderActivity_GeneratedInjector {
  void injectRemoteSignQRCodeReaderActivity(
      RemoteSignQRCodeReaderActivity remoteSignQRCodeReaderActivity);
}
