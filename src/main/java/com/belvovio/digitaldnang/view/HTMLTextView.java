/*
 * Text view that renders an HTML string as styled text whose links respond to taps.
 */
package com.belvovio.digitaldnang.view;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView showing HTML text with clickable links.
 */
public class HTMLTextView extends AppCompatTextView {

    public HTMLTextView(Context context) {
        super(context);
    }

    public HTMLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HTMLTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHtmlText(String html) {
        // Null is shown as empty text; legacy mode separates block elements with blank lines.
        setText(Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY));
        // Without a link movement method the link spans would render but ignore taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
