/*
 * Sealed type for support entries: each variant supplies an icon and a label resource id.
 */
package com.belvovio.digitaldnang.view.support.models

import android.graphics.drawable.Drawable

sealed interface SupportItem {
    val drawable: Drawable
    val labelResId: Int
}
