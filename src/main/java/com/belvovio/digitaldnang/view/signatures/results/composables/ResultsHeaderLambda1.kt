/*
 * Composable that stacks four ResultsHeaderComponent instances vertically in a Column. Each
 * instance shows one ResultsMultiSignatureUiState: Signing, Completed, Errors, and SomeErrors
 * built with the integer 2. Only the Completed header has selectionMode set to true. Each header
 * receives its own no-op onItemChecked object, numbered one to four in that order.
 */
package com.belvovio.digitaldnang.view.signatures.results.composables

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.belvovio.digitaldnang.view.signatures.ResultsMultiSignatureUiState

/**
 * The Column gets a bare Modifier, so it sizes to its content and aligns every header to the start
 * edge.
 */
internal val ResultsHeaderLambda1: @Composable () -> Unit = {
  Column(
      content = {
        ResultsHeaderComponent(
            state = ResultsMultiSignatureUiState.Signing,
            selectionMode = false,
            onItemChecked = ResultsHeaderEmptyAction1,
        )

        ResultsHeaderComponent(
            state = ResultsMultiSignatureUiState.Completed,
            selectionMode = true,
            onItemChecked = ResultsHeaderEmptyAction2,
        )

        ResultsHeaderComponent(
            state = ResultsMultiSignatureUiState.Errors,
            selectionMode = false,
            onItemChecked = ResultsHeaderEmptyAction3,
        )

        ResultsHeaderComponent(
            state = ResultsMultiSignatureUiState.SomeErrors(2),
            selectionMode = false,
            onItemChecked = ResultsHeaderEmptyAction4,
        )
      },
      horizontalAlignment = Alignment.Start,
      modifier = Modifier,
  )
}
