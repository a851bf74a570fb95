package com.belvovio.digitaldnang.view.composables.modifiers

import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * This extension allows to define a colored shadow behind a view.
 * @param color The color of the shadow.
 * @param alpha Alpha applied to the shadow color.
 * @param borderRadius The corner radius of the shadow's rounded rectangle.
 * @param shadowRadius The shadow radius.
 * @param offsetY The translation on the Y axis of the shadow.
 * @param offsetX The translation on the X axis of the shadow.
 */
fun Modifier.coloredShadow(
    color: Color,
    alpha: Float = 0.2f,
    borderRadius: Dp = 0.dp,
    shadowRadius: Dp = 20.dp,
    offsetY: Dp = 0.dp,
    offsetX: Dp = 0.dp,
) = composed {
    val shadowColor = color.copy(alpha = alpha).toArgb()
    // The fill is the shadow color at zero alpha, so the rectangle itself stays invisible and only
    // its shadow layer shows.
    val transparent = color.copy(alpha = 0f).toArgb()

    // Keyed on every input, so the draw lambda is rebuilt only when one of them changes.
    this.drawBehind(
        remember<DrawScope.() -> Unit>(transparent, shadowRadius, offsetX, offsetY, shadowColor, borderRadius) {
            {
                val canvas = this.drawContext.canvas
                val paint = Paint()
                val frameworkPaint = paint.asFrameworkPaint()
                frameworkPaint.color = transparent

                // Arguments are the blur radius, then the x and y offsets, all converted from dp
                // to pixels for this density.
                frameworkPaint.setShadowLayer(
                    shadowRadius.toPx(),
                    offsetX.toPx(),
                    offsetY.toPx(),
                    shadowColor
                )

                // The shape spans the whole composable, so the shadow follows its size and corner
                // radius.
                canvas.drawRoundRect(
                    0f,
                    0f,
                    this.size.width,
                    this.size.height,
                    borderRadius.toPx(),
                    borderRadius.toPx(),
                    paint
                )
            }
        }
    )
}
