/*
 * SupportItem variant with an icon and a label resource id; only its type sets it apart.
 */
package com.belvovio.digitaldnang.view.support.models

import android.graphics.drawable.Drawable

data class StandardSupportItem(
    override val drawable: Drawable,
    override val labelResId: Int,
) : SupportItem
