/*
 * Makes links in a TextView call back into the app instead of opening by themselves. Each URLSpan
 * is swapped for a ClickableSpan, then the text and the movement method are replaced.
 */
package com.belvovio.digitaldnang.extensions

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView

fun TextView.handleUrlClicks(onClicked: ((url: String) -> Unit)? = null) {
    val sb = SpannableStringBuilder.valueOf(text)

    // Loop below replaces every URLSpan with a ClickableSpan
    // that passes the span's URL to onClicked
    sb.getSpans(0, sb.length, URLSpan::class.java).forEach { urlSpan ->
        sb.setSpan(object: ClickableSpan() {
            override fun onClick(widget: View) {
                onClicked?.invoke(urlSpan.url)
            }
        }, sb.getSpanStart(urlSpan), sb.getSpanEnd(urlSpan), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // Start and end are read before removal, because a removed span no longer has a position.
        sb.removeSpan(urlSpan)
    }

    text = sb
    movementMethod = LinkMovementMethod.getInstance()
}
