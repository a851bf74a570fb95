/*
 * Declares the hook Hilt uses to inject MultiSignatureActivity's fields.
 */
package com.belvovio.digitaldnang.view.signatures;

public interface MultiSignatureActivity_GeneratedInjector {
  void injectMultiSignatureActivity(MultiSignatureActivity multiSignatureActivity);
}
