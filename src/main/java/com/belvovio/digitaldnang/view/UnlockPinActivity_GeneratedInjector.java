/*
 * Declares the method that injects dependencies into an UnlockPinActivity.
 */
package com.belvovio.digitaldnang.view;

public interface UnlockPinActivity_GeneratedInjector {
  void injectUnlockPinActivity(UnlockPinActivity unlockPinActivity);
}
