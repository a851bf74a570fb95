package com.belvovio.bit4utils.extensions

import android.text.Spanned

/** This string's HTML markup turned into styled text. */
fun String.toHtmlSpan(): Spanned = StringUtils.toHtmlSpan(this)
