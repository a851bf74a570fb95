/*
 * Draws a one-row app header with a logo image that fills the width left over and an optional icon
 * on each side. A side icon appears only when its drawable id is given. It becomes clickable only
 * when its matching action is also given. Two previews show the bar with all defaults and with
 * both icons.
 */
package com.belvovio.digitaldnang.view.composables

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.view.theming.DigitalDNATheme

@Composable
fun DigitalDNATopBar(
    modifier: Modifier = Modifier,
    @DrawableRes leftIcon: Int? = null,
    @DrawableRes headerDrawable: Int =  R.drawable.ic_logo_header,
    @DrawableRes rightIcon: Int? = null,
    leftAction: (() -> Unit)? = null,
    rightAction: (() -> Unit)? = null
) {
    // The padding wraps the fixed height, so the bar is header_height plus twice the vertical
    // margin tall. The caller's modifier is applied inside both.
    Row(
        modifier = Modifier
            .padding(
                horizontal = 8.dp,
                vertical = dimensionResource(id = R.dimen.activity_vertical_margin)
            )
            .height(dimensionResource(id = R.dimen.header_height))
            .then(modifier),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        if (leftIcon != null) {
            Image(
                painter = painterResource(id = leftIcon),
                contentDescription = null,
                modifier = Modifier
                    .size(dimensionResource(R.dimen.header_icon_size))
                    .then(
                        if (leftAction == null) {
                            Modifier
                        } else {
                            Modifier.clickable(onClick = leftAction)
                        }
                    )
            )
        }

        Image(
            painter = painterResource(id = headerDrawable),
            contentDescription = null,
            modifier = Modifier
                .padding(vertical = 16.dp)
                .weight(1f)
        )

        if (rightIcon != null) {
            Image(
                painter = painterResource(id = rightIcon),
                contentDescription = null,
                modifier = Modifier
                    .size(dimensionResource(R.dimen.header_icon_size))
                    .then(
                        if (rightAction == null) {
                            Modifier
                        } else {
                            Modifier.clickable(onClick = rightAction)
                        }
                    )
            )
        }
    }
}

@Preview(name = "Logo only", showBackground = true)
@Composable
private fun DigitalDNATopBarPreview() {
    DigitalDNATheme {
        // Every argument is left at its default, so only the header logo is drawn.
        DigitalDNATopBar()
    }
}

@Preview(name = "With buttons", showBackground = true)
@Composable
private fun DigitalDNATopBarWithButtonsPreview() {
    DigitalDNATheme {
        // No actions are passed, so both icons are drawn but neither is clickable.
        DigitalDNATopBar(
            leftIcon = R.drawable.ic_check_square,
            rightIcon = R.drawable.ic_info
        )
    }
}
