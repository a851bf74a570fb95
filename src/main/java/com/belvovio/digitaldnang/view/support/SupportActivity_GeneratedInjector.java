/*
 * Declares the hook through which SupportActivity receives its injected members.
 */
package com.belvovio.digitaldnang.view.support;

public interface SupportActivity_GeneratedInjector {
  void injectSupportActivity(SupportActivity supportActivity);
}
