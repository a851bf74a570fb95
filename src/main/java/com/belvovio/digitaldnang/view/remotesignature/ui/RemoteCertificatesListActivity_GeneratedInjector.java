/*
 * Declares the one method a component implements to inject RemoteCertificatesListActivity.
 */
package com.belvovio.digitaldnang.view.remotesignature.ui;

public interface RemoteCertificatesListActivity_GeneratedInjector {
  void injectRemoteCertificatesListActivity(RemoteCertificatesListActivity remoteCertificatesListActivity);
}
