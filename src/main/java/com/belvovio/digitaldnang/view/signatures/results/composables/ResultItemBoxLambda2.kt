/*
 * Composable that renders ResultItemBox once with fixed literals: a red color and the
 * ic_sim_card_alert drawable, at full width and 58dp high.
 */
package com.belvovio.digitaldnang.view.signatures.results.composables

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.belvovio.digitaldnang.R

/**
 * Every argument is positional, so a change to ResultItemBox's parameter order silently reassigns
 * the booleans and strings here.
 */
internal val ResultItemBoxLambda2: @Composable () -> Unit = {
  ResultItemBox(
      Modifier
          .fillMaxWidth()
          .height(
              height = 58.dp,
          ),
      Color.Red,
      painterResource(
          id = R.drawable.ic_sim_card_alert,
      ),
      false,
      "Title bla bla bla",
      "Subtitle bla bla bla",
      true,
      true,
      ResultItemBoxEmptyAction,
  )
}
