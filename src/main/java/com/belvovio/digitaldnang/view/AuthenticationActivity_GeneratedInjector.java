/*
 * Declares the entry point that injects AuthenticationActivity's members.
 */
package com.belvovio.digitaldnang.view;

public interface AuthenticationActivity_GeneratedInjector {
  void injectAuthenticationActivity(AuthenticationActivity authenticationActivity);
}
