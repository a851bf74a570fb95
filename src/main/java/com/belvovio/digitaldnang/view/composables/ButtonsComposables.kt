/*
 * Provides a themed button labeled from a string resource, plus a design-time preview. The
 * background comes from colorSecondary, and the label color comes from the enclosing theme's
 * primary color.
 */
package com.belvovio.digitaldnang.view.composables

import androidx.annotation.StringRes
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.view.theming.DigitalDNATheme

@Composable
fun RoundedButton(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    @StringRes label: Int,
    onClick: () -> Unit
){
    // Only the enabled colors are set, so a disabled button keeps ButtonDefaults' disabled colors.
    val buttonColors = ButtonDefaults.buttonColors(
        backgroundColor = colorResource(id = R.color.colorSecondary),
        contentColor = MaterialTheme.colors.primary
    )
    // When enabled is false, Button ignores clicks. The Text picks up contentColor from the
    // Button.
    Button(onClick = onClick, modifier = modifier, enabled = enabled, colors = buttonColors) {
        Text(text = stringResource(id = label))
    }

}

@Preview(showBackground = true)
@Composable
private fun RoundedButtonPreview(){
    // The theme wrapper supplies MaterialTheme.colors.primary; the empty click lambda does
    // nothing.
    DigitalDNATheme {
        RoundedButton(label = R.string.navigation_menu_help) {

        }
    }
}
