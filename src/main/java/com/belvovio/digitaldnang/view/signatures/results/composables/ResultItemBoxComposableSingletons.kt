package com.belvovio.digitaldnang.view.signatures.results.composables

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Each lambda is kept in one field of an object, so every caller reuses the same instance.
 */
public object ResultItemBoxComposableSingletons {
  /**
   * Lambda-1: contenuto del bottone con l'icona "more"
   */
  internal val lambda_1: @Composable RowScope.() -> Unit = ResultItemBoxLambda1

  /**
   * Lambda-2: anteprima di ResultItemBox
   */
  internal val lambda_2: @Composable () -> Unit = ResultItemBoxLambda2
}
