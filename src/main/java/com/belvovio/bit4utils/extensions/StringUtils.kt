package com.belvovio.bit4utils.extensions

import android.text.Spanned
import androidx.core.text.HtmlCompat

/**
 * Helpers for strings that carry simple HTML markup (string resources with <b>, <br> and the like).
 */
object StringUtils {

    /** The markup turned into styled text for a TextView. */
    @JvmStatic
    fun toHtmlSpan(text: String): Spanned =
        HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)

    /** The text with its markup removed and entities decoded. */
    @JvmStatic
    fun stripHtmlTags(text: String): String =
        HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim()
}
