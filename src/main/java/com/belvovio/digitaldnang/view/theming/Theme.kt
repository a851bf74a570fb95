/*
 * Supplies the app's Compose theme. Colors and typography are read from the context's AppCompat
 * theme first. For each part that comes back null, it uses a palette built from color resources or
 * the default Material typography. The result then wraps the content in MaterialTheme.
 */
package com.belvovio.digitaldnang.view.theming

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import com.belvovio.digitaldnang.R
import com.google.accompanist.appcompattheme.createAppCompatTheme

@Composable
private fun generateLightColors() = lightColors(
    primary = colorResource(id = R.color.colorPrimary),
    primaryVariant = colorResource(id = R.color.colorAccentDark),
    secondary = colorResource(id = R.color.colorSecondary),
    secondaryVariant = colorResource(id = R.color.colorSecondaryLight),
    onPrimary = colorResource(id = R.color.black)
)

/**
 * Sets the same five colors as the light palette. Only the darkColors defaults for the slots not
 * set here differ.
 */
@Composable
private fun generateDarkColors() = darkColors(
    primary = colorResource(id = R.color.colorPrimary),
    primaryVariant = colorResource(id = R.color.colorAccentDark),
    secondary = colorResource(id = R.color.colorSecondary),
    secondaryVariant = colorResource(id = R.color.colorSecondaryLight),
    onPrimary = colorResource(id = R.color.black)
)

@Composable
fun DigitalDNATheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // Either part of this pair may be null, and each part falls back on its own.
    val (cColors, cTypography) = LocalContext.current.createAppCompatTheme()

    // darkTheme matters only when cColors is null. If the AppCompat theme yields colors, the
    // system dark setting is ignored.
    val colors = cColors
        ?: if (darkTheme) generateDarkColors()
        else generateLightColors()

    val typography = cTypography ?: MaterialTheme.typography

    MaterialTheme(
        colors = colors,
        typography = typography,
        content = content
    )
}
