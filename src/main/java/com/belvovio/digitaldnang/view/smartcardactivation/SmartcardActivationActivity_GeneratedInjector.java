/*
 * Declares how SmartcardActivationActivity receives its injected dependencies.
 */
package com.belvovio.digitaldnang.view.smartcardactivation;

public interface SmartcardActivationActivity_GeneratedInjector {
  void injectSmartcardActivationActivity(SmartcardActivationActivity smartcardActivationActivity);
}
