package com.belvovio.bit4webview.client.interfaces

/**
 * Page navigation events of a Bit4WebView.
 */
interface OnPageLoadListener {
    fun onPageLoadStart(url: String)
    fun onPageLoadEnd(url: String)

    /** True to keep the WebView from loading the url itself. */
    fun shouldOverrideUrlLoading(url: String): Boolean
}
