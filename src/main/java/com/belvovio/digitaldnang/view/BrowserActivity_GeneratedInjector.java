/*
 * Declares the entry point that injects BrowserActivity's members.
 */
package com.belvovio.digitaldnang.view;

public interface BrowserActivity_GeneratedInjector {
  void injectBrowserActivity(BrowserActivity browserActivity);
}
