/*
 * No-op second callback argument of ActionsDialogContent in ResultsMultiSignatureLambda4 (SIGNED).
 */
package com.belvovio.digitaldnang.view.signatures.results.composables


internal object ResultsMultiSignatureEmptyAction2 : Function0<Unit> {
  override fun invoke() {}
}
