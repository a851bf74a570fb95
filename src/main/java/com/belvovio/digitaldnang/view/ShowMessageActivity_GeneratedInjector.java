/*
 * Declares the one method through which a ShowMessageActivity receives its injected dependencies.
 */
package com.belvovio.digitaldnang.view;

public interface ShowMessageActivity_GeneratedInjector {
  void injectShowMessageActivity(ShowMessageActivity showMessageActivity);
}
