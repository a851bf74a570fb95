/*
 * No-op onItemChecked callback for the SIGNING row in ResultsListItemsLambda1.
 */
package com.belvovio.digitaldnang.view.signatures.results.composables


internal object ResultsListItemsEmptyAction4 : Function0<Unit> {
  override fun invoke() {}
}
