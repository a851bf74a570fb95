package com.belvovio.digitaldnang.view.signatures.results.composables

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Holds single shared instances of the three button labels and both dialog contents. lambda_1 to
 * lambda_3 need a RowScope receiver, while lambda_4 and lambda_5 do not.
 */
public object ResultsMultiSignatureComposableSingletons {
  /**
   * Lambda-1: testo del bottone per lo share
   */
  internal val lambda_1: @Composable RowScope.() -> Unit = ResultsMultiSignatureLambda1

  /**
   * Lambda-2: testo del bottone per il verify
   */
  internal val lambda_2: @Composable RowScope.() -> Unit = ResultsMultiSignatureLambda2

  /**
   * Lambda-3: testo del bottone per l'annullamento
   */
  internal val lambda_3: @Composable RowScope.() -> Unit = ResultsMultiSignatureLambda3

  /**
   * Lambda-4: contenuto dialog dati firma in anteprima, stato SIGNED
   */
  internal val lambda_4: @Composable () -> Unit = ResultsMultiSignatureLambda4

  /**
   * Lambda-5: contenuto dialog dati firma in anteprima, stato ERROR
   */
  internal val lambda_5: @Composable () -> Unit = ResultsMultiSignatureLambda5
}
