/*
 * Declares the one method through which a SettingsSignatureActivity receives its injected
 * dependencies.
 */
package com.belvovio.digitaldnang.view;

public interface SettingsSignatureActivity_GeneratedInjector {
  void injectSettingsSignatureActivity(SettingsSignatureActivity settingsSignatureActivity);
}
