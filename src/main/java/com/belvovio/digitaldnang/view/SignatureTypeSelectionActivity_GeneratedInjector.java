/*
 * Entry point that injects the fields of a SignatureTypeSelectionActivity.
 */
package com.belvovio.digitaldnang.view;

public interface SignatureTypeSelectionActivity_GeneratedInjector {

    void injectSignatureTypeSelectionActivity(SignatureTypeSelectionActivity signatureTypeSelectionActivity);
}
