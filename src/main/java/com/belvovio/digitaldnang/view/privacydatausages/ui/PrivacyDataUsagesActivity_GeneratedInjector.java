/*
 * Declares the one method a component implements to inject PrivacyDataUsagesActivity.
 */
package com.belvovio.digitaldnang.view.privacydatausages.ui;

public interface PrivacyDataUsagesActivity_GeneratedInjector {
  void injectPrivacyDataUsagesActivity(PrivacyDataUsagesActivity privacyDataUsagesActivity);
}
