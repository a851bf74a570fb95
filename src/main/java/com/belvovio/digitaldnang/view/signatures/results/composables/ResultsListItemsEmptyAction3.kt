/*
 * No-op onActionsPressed callback for the SIGNING row in ResultsListItemsLambda1.
 */
package com.belvovio.digitaldnang.view.signatures.results.composables


internal object ResultsListItemsEmptyAction3 : Function0<Unit> {
  override fun invoke() {}
}
