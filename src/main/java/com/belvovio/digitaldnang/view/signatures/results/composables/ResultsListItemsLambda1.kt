/*
 * Composable that renders three ResultsListItemComponent rows in a Column, one each for the
 * SIGNED, SIGNING and ERROR states of ResultsListItemState. All rows share one file model and one
 * modifier of full width and 58dp height. They therefore differ only in state, error text and
 * selection mode. Each row receives its own pair of no-op callbacks: the odd-numbered object goes
 * to onActionsPressed and the even-numbered one to onItemChecked.
 */
package com.belvovio.digitaldnang.view.signatures.results.composables

import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belvovio.digitaldnang.view.signatures.ResultsListItemState
import com.belvovio.digitaldnang.view.signatures.models.SigningFileModel

/**
 * The SIGNED state is built once, and the other two rows derive from it with copy, which changes
 * only the named fields. The ERROR row adds an errorMessage and is the only row with selectionMode
 * true. The shared file is text/plain, 1024 bytes, with Uri.EMPTY.
 */
internal val ResultsListItemsLambda1: @Composable () -> Unit = {
  val state = ResultsListItemState(
      state = ResultsListItemState.State.SIGNED,
      signingFile = SigningFileModel(
          uri = Uri.EMPTY,
          title = "Test.txt",
          mimeType = "text/plain",
          weightInBytes = 1024L,
      ),
  )
  Column(
      content = {
        val modifier = Modifier
            .fillMaxWidth()
            .height(
                height = 58.dp,
            )

        ResultsListItemComponent(
            modifier = modifier,
            resultState = state,
            selectionMode = false,
            onItemChecked = ResultsListItemsEmptyAction2,
            onActionsPressed = ResultsListItemsEmptyAction1,
        )

        ResultsListItemComponent(
            modifier = modifier,
            resultState = state.copy(
                state = ResultsListItemState.State.SIGNING,
            ),
            selectionMode = false,
            onItemChecked = ResultsListItemsEmptyAction4,
            onActionsPressed = ResultsListItemsEmptyAction3,
        )

        ResultsListItemComponent(
            modifier = modifier,
            resultState = state.copy(
                state = ResultsListItemState.State.ERROR,
                errorMessage = "Errore errorissimo",
            ),
            selectionMode = true,
            onItemChecked = ResultsListItemsEmptyAction6,
            onActionsPressed = ResultsListItemsEmptyAction5,
        )
      },
      horizontalAlignment = Alignment.Start,
      modifier = Modifier,
  )
}
