/*
 * No-op onItemChecked callback for the ERROR row, the selection-mode one.
 */
package com.belvovio.digitaldnang.view.signatures.results.composables


internal object ResultsListItemsEmptyAction6 : Function0<Unit> {
  override fun invoke() {}
}
