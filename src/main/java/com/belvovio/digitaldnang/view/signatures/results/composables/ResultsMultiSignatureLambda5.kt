/*
 * Composable that renders ActionsDialogContent for an ERROR ResultsListItemState, passing no-op
 * callbacks four to six positionally.
 */
package com.belvovio.digitaldnang.view.signatures.results.composables

import android.net.Uri
import androidx.compose.runtime.Composable
import com.belvovio.digitaldnang.view.signatures.ResultsListItemState
import com.belvovio.digitaldnang.view.signatures.models.SigningFileModel

/**
 * No errorMessage is set here, unlike the ERROR row in ResultsListItemsLambda1. The file model
 * matches ResultsMultiSignatureLambda4 field for field.
 */
internal val ResultsMultiSignatureLambda5: @Composable () -> Unit = {
  ActionsDialogContent(
      ResultsListItemState(
          state = ResultsListItemState.State.ERROR,
          signingFile = SigningFileModel(
              uri = Uri.EMPTY,
              title = "",
              mimeType = "",
              weightInBytes = 0L,
          ),
      ),
      ResultsMultiSignatureEmptyAction4,
      ResultsMultiSignatureEmptyAction5,
      ResultsMultiSignatureEmptyAction6,
  )
}
