/*
 * No-op onActionsPressed callback for the SIGNED row in ResultsListItemsLambda1.
 */
package com.belvovio.digitaldnang.view.signatures.results.composables


internal object ResultsListItemsEmptyAction1 : Function0<Unit> {
  override fun invoke() {}
}
