/*
 * Builds a JavaScript snippet that calls a page-side callback with an error and data pair. It
 * escapes the pair so they survive inside quoted string literals, then hands the snippet to
 * loadJs.
 */
@file:JvmName("JSUtility")

package com.belvovio.bit4webview.client.javascript

import com.belvovio.bit4webview.Bit4WebView

internal fun Bit4WebView.callJavascriptCallback(callback: String, error: String?, data: String?) {
    val payload = """
            { "error": "${escapeJsString(error ?: "")}", "data": "${escapeJsString(data ?: "")}" }
        """.trimIndent()
    // $callback is inserted unescaped as an expression. The payload is escaped a second time
    // because it sits inside a single-quoted literal.
    val js = """
            javascript:(function() {
                var callback = $callback;
                callback('${escapeJsString(payload)}');
            })()
        """.trimIndent()
    loadJs(js)
}

private fun escapeJsString(value: String): String {
    val sb = StringBuilder(value.length)
    for (c in value) {
        when {
            c == '\\' -> sb.append("\\\\")
            c == '"' -> sb.append("\\\"")
            c < ' ' || c == '\'' || c == '<' || c == '>' || c == '&' || c == '%' ||
                c == '\u2028' || c == '\u2029' -> sb.append("\\u%04x".format(c.code))
            else -> sb.append(c)
        }
    }
    return sb.toString()
}
