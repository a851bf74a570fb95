/*
 * Row-scoped composable that draws the ic_more drawable, which ResultItemBoxComposableSingletons
 * exposes as lambda_1.
 */
package com.belvovio.digitaldnang.view.signatures.results.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.belvovio.digitaldnang.R

/**
 * A null contentDescription makes Compose treat the image as decorative, so accessibility services
 * skip it.
 */
internal val ResultItemBoxLambda1: @Composable RowScope.() -> Unit = {
  Image(
      painter = painterResource(
          id = R.drawable.ic_more,
      ),
      contentDescription = null,
  )
}
