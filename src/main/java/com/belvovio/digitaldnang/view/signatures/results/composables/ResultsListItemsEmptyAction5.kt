/*
 * No-op onActionsPressed callback for the ERROR row, the selection-mode one.
 */
package com.belvovio.digitaldnang.view.signatures.results.composables


internal object ResultsListItemsEmptyAction5 : Function0<Unit> {
  override fun invoke() {}
}
