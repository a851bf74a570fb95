/*
 * Declares the one method a component implements to inject SettingsActivity.
 */
package com.belvovio.digitaldnang.view.settings;

public interface SettingsActivity_GeneratedInjector {
  void injectSettingsActivity(SettingsActivity settingsActivity);
}
