/*
 * No-op onItemChecked callback for the SomeErrors(2) header in ResultsHeaderLambda1.
 */
package com.belvovio.digitaldnang.view.signatures.results.composables


internal object ResultsHeaderEmptyAction4 : Function0<Unit> {
  override fun invoke() {}
}
