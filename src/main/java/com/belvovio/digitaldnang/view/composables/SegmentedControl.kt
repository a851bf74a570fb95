/*
 * Draws a row of outlined buttons that acts as one segmented selector. Each string in the list
 * becomes a button, a remembered index marks the selected one, and a click updates that index and
 * reports it through the callback. The selected button is filled with the given color resource,
 * drawn above its neighbours and shows white text, while the others stay transparent with faded
 * border and text. Only the first and last buttons get rounded outer corners, and each later
 * button is shifted left so that neighbouring borders overlap.
 */
package com.belvovio.digitaldnang.view.composables

import androidx.annotation.ColorRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.view.theming.DigitalDNATheme

/**
 * Segmented Control custom compose
 *
 * @param items The list of text to show on each item
 * @param modifier The modifier for main component
 * @param defaultSelectedItemIndex The initial selected item index when the component is loaded
 * @param useFixedWidth The item width will be the fixed value or relative
 * @param itemWidth The value for the item fixed width, used along useFixedWidth flag
 * @param cornerRadius The corner radius percent applied to the outer corners
 * @param color The color of borders, selected background and unselected text
 * @param onItemSelection The callable which give back the selected item index on change
 */
@Composable
fun SegmentedControl(
    items: List<String>,
    modifier: Modifier = Modifier,
    defaultSelectedItemIndex: Int = 0,
    useFixedWidth: Boolean = false,
    itemWidth: Dp = 120.dp,
    cornerRadius: Int = 10,
    @ColorRes color: Int = R.color.textColor,
    onItemSelection: (selectedItemIndex: Int) -> Unit
) {
    // The index is remembered without keys, so a later change to defaultSelectedItemIndex is not
    // picked up. An index outside the list leaves no button selected until one is clicked.
    val selectedIndex = remember { mutableStateOf(defaultSelectedItemIndex) }

    // The buttons are laid out left to right with no spacing, so the visible joins come only from
    // the offsets below.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        items.forEachIndexed { index, item ->
            OutlinedButton(
                modifier = when (index) {
                    // left outside corner
                    0 -> {
                        if (useFixedWidth) {
                            Modifier
                                .width(itemWidth)
                                .offset(0.dp, 0.dp)
                                .zIndex(if (selectedIndex.value == index) 1f else 0f)
                        } else {
                            // weight(1f) splits the Row's width equally among the buttons when
                            // fixed width is off. It is a RowScope modifier, which is why the
                            // chain is built inside the Row lambda.
                            Modifier
                                .offset(0.dp, 0.dp)
                                .zIndex(if (selectedIndex.value == index) 1f else 0f)
                                .weight(1f)
                        }
                    }
                    else -> {
                        // The offset moves each button left by its own index in dp, so the button
                        // at index 2 shifts 2dp and its 1dp border lies over the previous button's
                        // border instead of doubling it. zIndex 1 keeps the selected button's
                        // full-color border on top where the borders overlap.
                        if (useFixedWidth) {
                            Modifier
                                .width(itemWidth)
                                .offset(-index.dp, 0.dp)
                                .zIndex(if (selectedIndex.value == index) 1f else 0f)
                        } else {
                            Modifier
                                .offset(-index.dp, 0.dp)
                                .zIndex(if (selectedIndex.value == index) 1f else 0f)
                                .weight(1f)
                        }
                    }
                },
                onClick = {
                    selectedIndex.value = index
                    onItemSelection(selectedIndex.value)
                },
                shape =
                //left outside corner
                if (index == 0) {
                    // The percent is taken from the shape's size, so the default 10 rounds the
                    // left corners by 10% of the button's smaller side.
                    RoundedCornerShape(
                        topStartPercent = cornerRadius, topEndPercent = 0,
                        bottomEndPercent = 0, bottomStartPercent = cornerRadius
                    )
                }
                //right outside corner
                else if (index == items.size - 1) {
                    // This branch is checked only after index 0, so a one-item list gets its left
                    // corners rounded and its right corners left square.
                    RoundedCornerShape(
                        topEndPercent = cornerRadius, topStartPercent = 0,
                        bottomStartPercent = 0, bottomEndPercent = cornerRadius
                    )
                }
                //middle
                else {
                    // Middle buttons keep square corners so they join flush with both neighbours.
                    RoundedCornerShape(
                        topStartPercent = 0, topEndPercent = 0,
                        bottomStartPercent = 0, bottomEndPercent = 0
                    )
                },
                border = BorderStroke(
                    1.dp,
                    color = if (selectedIndex.value == index) colorResource(color)
                    else colorResource(color).copy(alpha = 0.75f)
                ),
                colors = if(selectedIndex.value == index)
                    ButtonDefaults.outlinedButtonColors(
                        backgroundColor = colorResource(id = color),
                    )
                else
                    ButtonDefaults.outlinedButtonColors(
                        backgroundColor = Color.Transparent,
                    )
            ) {
                // White text stands out on the filled selected background. Unselected text uses
                // the color at 90% alpha, which is slightly stronger than the 75% used for
                // unselected borders.
                Text(
                    text = item,
                    color = if (selectedIndex.value == index) {
                        Color.White
                    } else {
                        colorResource(color).copy(alpha = 0.9f)
                    },
                    fontWeight = FontWeight.Normal
                )
            }
        }
    }
}

/**
 * The preview uses the default index 0, so "small" starts selected, and its callback does nothing.
 */
@Preview(showBackground = false, showSystemUi = false)
@Composable
private fun SegmentedControlPreview() {
    DigitalDNATheme {
        SegmentedControl(items = listOf("small", "medium", "large"))
        {
            //onSelection
        }
    }
}
