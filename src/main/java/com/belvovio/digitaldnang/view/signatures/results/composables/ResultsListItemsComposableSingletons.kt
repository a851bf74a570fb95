package com.belvovio.digitaldnang.view.signatures.results.composables

import androidx.compose.runtime.Composable

/**
 * Holds the single shared instance of the list item lambda from ResultsListItemsLambda1.
 */
public object ResultsListItemsComposableSingletons {
  /**
   * Lambda-1: preview degli item nei diversi stati
   */
  internal val lambda_1: @Composable () -> Unit = ResultsListItemsLambda1
}
