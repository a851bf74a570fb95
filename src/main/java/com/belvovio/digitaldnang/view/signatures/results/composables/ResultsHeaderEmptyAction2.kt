/*
 * No-op onItemChecked callback for the Completed header, the only selection-mode one.
 */
package com.belvovio.digitaldnang.view.signatures.results.composables


internal object ResultsHeaderEmptyAction2 : Function0<Unit> {
  override fun invoke() {}
}
