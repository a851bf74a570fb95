package com.belvovio.bit4webview.client.javascript

/**
 * The methods a page can call on the "app" JavaScript object of a Bit4WebView. Implementations
 * annotate them with @JavascriptInterface. callback is the name of the page's function that gets
 * the outcome.
 */
interface SignVerifyDocumentInterface {
    fun signDocument(inputJson: String, callback: String)
    fun verifyDocument(inputJson: String, callback: String)
}
