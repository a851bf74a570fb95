package com.belvovio.bit4webview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.webkit.ClientCertRequest
import android.webkit.DownloadListener
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.belvovio.bit4webview.client.interfaces.OnClientAuthenticationRequestListener
import com.belvovio.bit4webview.client.interfaces.OnDownloadListener
import com.belvovio.bit4webview.client.interfaces.OnErrorReceivedListener
import com.belvovio.bit4webview.client.interfaces.OnPageLoadListener
import com.belvovio.bit4webview.client.javascript.SignVerifyDocumentInterface
import com.belvovio.bit4webview.model.AuthCertificate
import com.belvovio.bit4webview.security.Bit4idSecurityProvider
import java.security.Security
import java.security.Signature
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * A WebView for the in-app browser.
 *
 * - Page events go to the [OnPageLoadListener]; when that listener is also an
 *   [OnErrorReceivedListener] it gets the main page's load and SSL errors too.
 * - TLS client authentication is done with the certificate and key that the
 *   [OnClientAuthenticationRequestListener] returns (a key on the user's token, a
 *   [com.belvovio.bit4webview.security.Bit4PrivateKey]). The listener is called on a background
 *   thread, since it may wait for the user's PIN. The signatures the TLS stack asks of that key go
 *   through [Bit4idSecurityProvider], which this view installs.
 * - Pages can call the "app" JavaScript object, see [addSignVerifyDocumentJSImplementation].
 */
@SuppressLint("SetJavaScriptEnabled")
open class Bit4WebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.webViewStyle
) : WebView(context, attrs, defStyleAttr) {

    private var pageLoadListener: OnPageLoadListener? = null
    private var clientAuthenticationRequestListener: OnClientAuthenticationRequestListener? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = Bit4WebViewClient()
    }

    fun setPageLoadListener(listener: OnPageLoadListener?) {
        pageLoadListener = listener
    }

    fun setClientAuthenticationRequestListener(listener: OnClientAuthenticationRequestListener?) {
        clientAuthenticationRequestListener = listener
    }

    /**
     * Exposes the implementation to the pages as the JavaScript object "app".
     */
    @SuppressLint("JavascriptInterface", "AddJavascriptInterface")
    fun addSignVerifyDocumentJSImplementation(implementation: SignVerifyDocumentInterface) {
        addJavascriptInterface(implementation, JS_INTERFACE_NAME)
    }

    /**
     * Like [setDownloadListener] with a platform listener, and also tells whether the content is
     * an attachment and which file name it should get.
     */
    fun setDownloadListener(listener: OnDownloadListener?) {
        if (listener == null) {
            super.setDownloadListener(null)
            return
        }
        super.setDownloadListener(DownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            val isAnAttachment = contentDisposition?.lowercase()?.contains("attachment") == true
            val downloadName = URLUtil.guessFileName(url, contentDisposition, mimetype)
            listener.onDownloadStart(
                url ?: "", userAgent ?: "", contentDisposition ?: "", mimetype ?: "",
                contentLength, isAnAttachment, downloadName
            )
        })
    }

    /**
     * Runs the script in the current page, on the UI thread. A leading "javascript:" is accepted.
     */
    fun loadJs(js: String) {
        val script = js.trim().removePrefix("javascript:")
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null)
        } else {
            mainHandler.post { evaluateJavascript(script, null) }
        }
    }

    private val errorListener: OnErrorReceivedListener?
        get() = pageLoadListener as? OnErrorReceivedListener

    private fun handleClientCertRequest(request: ClientCertRequest) {
        val listener = clientAuthenticationRequestListener
        if (listener == null) {
            request.cancel()
            return
        }
        CLIENT_AUTH_EXECUTOR.execute {
            val authCertificate: AuthCertificate? = try {
                listener.onAuthCertificateRequest(request)
            } catch (e: Exception) {
                Log.e(TAG, "Client certificate request failed", e)
                null
            }
            if (authCertificate == null) {
                listener.onAuthenticationError(request, null)
                return@execute
            }
            try {
                installSecurityProvider()
                request.proceed(authCertificate.privateKey, arrayOf(authCertificate.x509Certificate))
            } catch (e: Exception) {
                // The request may already have been answered (e.g. cancelled by the listener).
                Log.e(TAG, "Unable to answer the client certificate request", e)
            }
        }
    }

    private inner class Bit4WebViewClient : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            pageLoadListener?.onPageLoadStart(url ?: "")
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            pageLoadListener?.onPageLoadEnd(url ?: "")
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val url = request?.url?.toString() ?: return false
            return pageLoadListener?.shouldOverrideUrlLoading(url) ?: false
        }

        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return pageLoadListener?.shouldOverrideUrlLoading(url ?: return false) ?: false
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            if (request == null || !request.isForMainFrame) return
            errorListener?.onPageLoadError(
                this@Bit4WebView, request.url?.toString() ?: "", error?.errorCode ?: ERROR_UNKNOWN
            )
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError) {
            val listener = errorListener
            if (listener != null) {
                listener.onReceivedSslError(this@Bit4WebView, handler, error)
            } else {
                handler.cancel()
            }
        }

        override fun onReceivedClientCertRequest(view: WebView?, request: ClientCertRequest) {
            handleClientCertRequest(request)
        }
    }

    companion object {
        private val TAG = Bit4WebView::class.java.simpleName
        private const val JS_INTERFACE_NAME = "app"
        private const val PROVIDER_NAME = "Bit4idSecurityProvider"

        private val CLIENT_AUTH_EXECUTOR: ExecutorService = Executors.newCachedThreadPool { runnable ->
            Thread(runnable, "Bit4WebView-client-auth").apply { isDaemon = true }
        }

        /**
         * Puts [Bit4idSecurityProvider] first, so that the TLS stack's RSA signatures with a
         * token key reach the token. Signatures with any other key go to the platform's
         * SHA256withRSA, taken before the provider is installed.
         */
        @Synchronized
        private fun installSecurityProvider() {
            if (Security.getProvider(PROVIDER_NAME) != null) return
            if (Bit4idSecurityProvider.signature == null) {
                Bit4idSecurityProvider.signature = try {
                    Signature.getInstance("SHA256withRSA")
                } catch (e: Exception) {
                    null
                }
            }
            Security.insertProviderAt(Bit4idSecurityProvider(), 1)
        }
    }
}
