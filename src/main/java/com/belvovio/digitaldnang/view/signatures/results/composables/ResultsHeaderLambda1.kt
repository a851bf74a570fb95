package com.belvovio.digitaldnang.view.signatures.results.composables

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.belvovio.digitaldnang.view.signatures.ResultsMultiSignatureUiState

/**
 * Stacks one header per state, from top to bottom: Signing, Completed, Errors, then SomeErrors
 * with a count of 2. Only Completed has showShareIfEnabled set to true. Each header gets its own
 * no-op object.
 */
internal val ResultsHeaderLambda1: @Composable () -> Unit = {
  Column(
      content = {
        ResultsHeaderComponent(
            uiState = ResultsMultiSignatureUiState.Signing,
            showShareIfEnabled = false,
            onAction = ResultsHeaderEmptyAction1,
        )

        ResultsHeaderComponent(
            uiState = ResultsMultiSignatureUiState.Completed,
            showShareIfEnabled = true,
            onAction = ResultsHeaderEmptyAction2,
        )

        ResultsHeaderComponent(
            uiState = ResultsMultiSignatureUiState.Errors,
            showShareIfEnabled = false,
            onAction = ResultsHeaderEmptyAction3,
        )

        ResultsHeaderComponent(
            uiState = ResultsMultiSignatureUiState.SomeErrors(2),
            showShareIfEnabled = false,
            onAction = ResultsHeaderEmptyAction4,
        )
      },
      horizontalAlignment = Alignment.Start,
      modifier = Modifier,
  )
}
