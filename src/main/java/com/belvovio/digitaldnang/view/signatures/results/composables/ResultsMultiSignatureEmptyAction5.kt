/*
 * No-op second callback argument of ActionsDialogContent in ResultsMultiSignatureLambda5 (ERROR).
 */
package com.belvovio.digitaldnang.view.signatures.results.composables


internal object ResultsMultiSignatureEmptyAction5 : Function0<Unit> {
  override fun invoke() {}
}
