/*
 * Composable that renders ActionsDialogContent for a SIGNED ResultsListItemState, passing three
 * no-op callbacks positionally.
 */
package com.belvovio.digitaldnang.view.signatures.results.composables

import android.net.Uri
import androidx.compose.runtime.Composable
import com.belvovio.digitaldnang.view.signatures.ResultsListItemState
import com.belvovio.digitaldnang.view.signatures.models.SigningFileModel

/**
 * The file model has an empty title and MIME type, zero size and Uri.EMPTY.
 * ResultsMultiSignatureLambda5 uses the same model with ERROR state instead.
 */
internal val ResultsMultiSignatureLambda4: @Composable () -> Unit = {
  ActionsDialogContent(
      ResultsListItemState(
          state = ResultsListItemState.State.SIGNED,
          signingFile = SigningFileModel(
              uri = Uri.EMPTY,
              title = "",
              mimeType = "",
              weightInBytes = 0L,
          ),
      ),
      ResultsMultiSignatureEmptyAction1,
      ResultsMultiSignatureEmptyAction2,
      ResultsMultiSignatureEmptyAction3,
  )
}
