/*
 * Row-scoped label that shows the share string in the gray color resource, using subtitle1 at
 * 18sp, centered. ResultsMultiSignatureComposableSingletons exposes it as lambda_1.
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
 * fillMaxWidth plus TextAlign.Center centers the text across the whole available row width, not
 * just within its own measured width.
 */
internal val ResultsMultiSignatureLambda1: @Composable RowScope.() -> Unit = {
  Text(
      text = stringResource(
          id = R.string.share,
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
