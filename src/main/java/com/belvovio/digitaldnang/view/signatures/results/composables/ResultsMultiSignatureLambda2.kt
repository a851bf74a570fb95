/*
 * Row-scoped label that shows the verify string in the gray color resource, using subtitle1 at
 * 18sp, centered. ResultsMultiSignatureComposableSingletons exposes it as lambda_2.
 */
package com.belvovio.digitaldnang.view.signatures.results.composables

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.belvovio.digitaldnang.R

/**
 * Styling matches ResultsMultiSignatureLambda1 exactly and only the string id differs, so a style
 * change meant for both labels must be made in each file.
 */
internal val ResultsMultiSignatureLambda2: @Composable RowScope.() -> Unit = {
  Text(
      text = stringResource(
          id = R.string.verify,
      ),
      modifier = Modifier
          .fillMaxWidth(),
      color = colorResource(
          id = R.color.gray,
      ),
      style = MaterialTheme.typography.subtitle1.copy(
          fontSize = 18.0.sp,
      ),
      textAlign = TextAlign.Center,
  )
}
