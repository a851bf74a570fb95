/*
 * No-op first callback argument of ActionsDialogContent in ResultsMultiSignatureLambda4 (SIGNED).
 */
package com.belvovio.digitaldnang.view.signatures.results.composables


internal object ResultsMultiSignatureEmptyAction1 : Function0<Unit> {
  override fun invoke() {}
}
