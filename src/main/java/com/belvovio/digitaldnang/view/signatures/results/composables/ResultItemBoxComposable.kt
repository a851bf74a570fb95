/*
 * Draws one result entry as a row made of a radio button and a bordered card. A single transition
 * keyed on `selectionMode` drives both the radio button's width and its opacity, so the two
 * animate together. The card shows a state icon, two single-line texts and an optional actions
 * button. The icon spins or stays static depending on `loadingInProgress`. The actions button
 * appears only outside selection mode. A preview renders the item in selection mode.
 */
package com.belvovio.digitaldnang.view.signatures.results.composables

import androidx.compose.animation.core.animateDp
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.view.composables.AnimatedIcon
import com.belvovio.digitaldnang.view.theming.DigitalDNATheme

/**
 * The `modifier` argument reaches only the card, not the outer row, so size constraints from
 * callers shape the card while the radio button sits beside it. Clicking the radio button calls
 * `onItemSelected`, and `selected` defaults to false.
 */
@Composable
fun ResultItemBox(
    modifier: Modifier = Modifier,
    borderColor: Color,
    stateIcon: Painter,
    loadingInProgress: Boolean,
    title: String,
    subtitle: String,
    selectionMode: Boolean,
    selected: Boolean = false,
    onItemSelected: () -> Unit,
    onActionsPressed: (() -> Unit)? = null
) {
    // Keying the transition on `selectionMode` means each flip of that flag restarts both child
    // animations from their current values toward the new target.
    val transition = updateTransition(selectionMode, label = "checkbox-animation")

    // The radio button slides in and fades in while selection mode is active
    val animatedCheckboxSize by transition.animateDp(
        transitionSpec = { tween() },
        label = "checkbox-size-animation"
    ) {
        // At 0dp the radio button takes no width in the row, so the card starts at the row's left
        // edge.
        if (it) 60.dp else 0.dp
    }
    // This animation passes no `transitionSpec`, so it runs with the library default rather than
    // the `tween` used for the width.
    val animatedAlpha by transition.animateFloat(label = "") {
        if (it) 1f else 0f
    }

    Row(verticalAlignment = Alignment.CenterVertically) {
        RadioButton(
            selected = selected,
            onClick = onItemSelected,
            modifier = Modifier
                .width(animatedCheckboxSize)
                .alpha(animatedAlpha)
        )

        // The card has zero elevation, so the 2dp border in `borderColor` is what outlines the
        // item.
        Card(
            modifier = modifier,
            shape = RoundedCornerShape(8.dp),
            border = BorderStroke(2.dp, borderColor),
            elevation = 0.dp,
        ) {
            Row(
                modifier = Modifier.fillMaxSize(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Both branches share this modifier, so the icon keeps 16dp padding around a 24dp
                // box (56dp in total) whether it is animated or static.
                val iconModifier = Modifier
                    .padding(16.dp)
                    .size(24.dp)
                // Both branches draw the same `stateIcon` painter; only the rendering composable
                // changes.
                if (loadingInProgress) {
                    AnimatedIcon(
                        iconModifier,
                        stateIcon
                    )
                } else {
                    Image(
                        painter = stateIcon,
                        contentDescription = null,
                        modifier = iconModifier
                    )
                }

                // The weight makes the text column take whatever width the icon and button leave,
                // which pushes the button to the card's end edge. Long titles are cut with an
                // ellipsis instead of wrapping.
                Column(modifier = Modifier.weight(1f)) {
                    val gray = colorResource(id = R.color.gray)
                    Text(
                        text = title,
                        color = gray,
                        style = MaterialTheme.typography.subtitle1.copy(fontWeight = FontWeight.W600),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    Text(
                        text = subtitle,
                        color = gray,
                        style = MaterialTheme.typography.caption.copy(fontWeight = FontWeight.W400),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                // The button needs both conditions. It disappears while selecting, and it never
                // appears when no callback is given.
                if (!selectionMode && onActionsPressed != null) {
                    Button(onClick = onActionsPressed, elevation = null) {
                        Text(
                            text = stringResource(id = R.string.btn_actions),
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.caption
                        )
                    }
                }
            }
        }
    }


}

/**
 * `onActionsPressed` is omitted here, so the preview never shows the actions button. With
 * `selectionMode = true`, the radio button appears at its full 60dp width.
 */
@Preview
@Composable
private fun ResultItemBoxPreview() {
    DigitalDNATheme {
        ResultItemBox(
            modifier = Modifier.fillMaxWidth(),
            borderColor = MaterialTheme.colors.primary,
            stateIcon = painterResource(id = R.drawable.ic_signature),
            title = "Lorem Ipsum Dolor",
            subtitle = "Sample User - 11/11/2021",
            loadingInProgress = false,
            selectionMode = true,
            onItemSelected = {}
        )
    }
}
