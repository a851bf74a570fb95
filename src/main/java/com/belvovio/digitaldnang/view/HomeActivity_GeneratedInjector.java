/*
 * Declares one method that injects dependencies into a HomeActivity.
 */
package com.belvovio.digitaldnang.view;

public interface HomeActivity_GeneratedInjector {
  void injectHomeActivity(HomeActivity homeActivity);
}
