/*
 * Declares how HomeMultiSignatureFragment receives its injected dependencies.
 */
package com.belvovio.digitaldnang.view.signatures.home;

public interface HomeMultiSignatureFragment_GeneratedInjector {
  void injectHomeMultiSignatureFragment(HomeMultiSignatureFragment homeMultiSignatureFragment);
}
