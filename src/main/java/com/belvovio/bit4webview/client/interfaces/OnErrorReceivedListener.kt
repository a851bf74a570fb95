package com.belvovio.bit4webview.client.interfaces

import android.net.http.SslError
import android.webkit.SslErrorHandler
import com.belvovio.bit4webview.Bit4WebView

/**
 * Load errors of a Bit4WebView's main page.
 */
interface OnErrorReceivedListener {
    /** errorCode is one of WebViewClient's ERROR_* codes. */
    fun onPageLoadError(webView: Bit4WebView, url: String, errorCode: Int)

    /** The listener must call handler.proceed() or handler.cancel(). */
    fun onReceivedSslError(webView: Bit4WebView, handler: SslErrorHandler, error: SslError)
}
