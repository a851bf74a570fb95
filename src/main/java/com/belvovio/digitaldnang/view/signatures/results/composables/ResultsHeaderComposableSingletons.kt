/*
 * Holds one reference, lambda_1, to ResultsHeaderLambda1, which stacks the header in four states.
 */
package com.belvovio.digitaldnang.view.signatures.results.composables

import androidx.compose.runtime.Composable

public object ResultsHeaderComposableSingletons {
  /**
   * Lambda-1: Preview layout
   */
  internal val lambda_1: @Composable () -> Unit = ResultsHeaderLambda1
}
