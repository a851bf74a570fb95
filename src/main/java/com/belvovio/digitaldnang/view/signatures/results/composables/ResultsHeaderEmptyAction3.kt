/*
 * No-op onItemChecked callback for the Errors header in ResultsHeaderLambda1.
 */
package com.belvovio.digitaldnang.view.signatures.results.composables


internal object ResultsHeaderEmptyAction3 : Function0<Unit> {
  override fun invoke() {}
}
