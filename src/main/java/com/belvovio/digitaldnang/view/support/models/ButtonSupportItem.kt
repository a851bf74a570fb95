/*
 * SupportItem variant with an icon and a label resource id; only its type sets it apart.
 */
package com.belvovio.digitaldnang.view.support.models

import android.graphics.drawable.Drawable

data class ButtonSupportItem(
    override val drawable: Drawable,
    override val labelResId: Int,
) : SupportItem
