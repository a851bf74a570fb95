/*
 * No-op onItemChecked callback for the Signing header in ResultsHeaderLambda1.
 */
package com.belvovio.digitaldnang.view.signatures.results.composables


internal object ResultsHeaderEmptyAction1 : Function0<Unit> {
  override fun invoke() {}
}
