/*
 * Draws a painter that spins clockwise without end, one full turn every 1000 ms at constant speed.
 * The rotation state holds the last angle and seeds the Animatable. LaunchedEffect starts the
 * infinite animation once, and it is cancelled when the composable leaves composition. Reading
 * animateIcon.value in the modifier redraws the image on every frame.
 */
package com.belvovio.digitaldnang.view.composables

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.painter.Painter

@Composable
fun AnimatedIcon(
    modifier: Modifier,
    icon: Painter
) {
    val rotation = remember {
        mutableStateOf(0f)
    }
    val animateIcon = remember {
        Animatable(rotation.value)
    }
    Image(
        modifier = modifier.rotate(animateIcon.value),
        painter = icon,
        contentDescription = null
    )
    // The Unit key keeps recompositions from restarting the spin.
    LaunchedEffect(Unit) {
        // The target is read once at launch: 0 + 360 = 360. Restart mode jumps from 360 back to 0,
        // which looks seamless because both are the same angle.
        animateIcon.animateTo(
            targetValue = rotation.value + 360f,
            animationSpec = infiniteRepeatable(
                animation = tween(1000, easing = LinearEasing),
                repeatMode = RepeatMode.Restart
            ),
            block = {
                rotation.value = value
            }
        )
    }


}
