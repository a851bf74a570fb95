/*
 * Declares the hook through which Hilt injects SettingsTimestampQRCodeReaderActivity's
 * dependencies.
 */
package com.belvovio.digitaldnang.view.settingstimestamp;

public interface SettingsTimestampQRCodeReaderActivity_GeneratedInjector {
  void injectSettingsTimestampQRCodeReaderActivity(
      SettingsTimestampQRCodeReaderActivity settingsTimestampQRCodeReaderActivity);
}
