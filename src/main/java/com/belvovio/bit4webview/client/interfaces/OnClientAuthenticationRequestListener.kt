package com.belvovio.bit4webview.client.interfaces

import android.webkit.ClientCertRequest
import com.belvovio.bit4webview.model.AuthCertificate

/**
 * TLS client authentication for a Bit4WebView.
 */
interface OnClientAuthenticationRequestListener {
    /**
     * Called on a background thread; may block (e.g. while the user types the PIN). Returns the
     * certificate and key to authenticate with, or null.
     */
    fun onAuthCertificateRequest(request: ClientCertRequest): AuthCertificate?

    /** No certificate was given, or authenticating with it failed. */
    fun onAuthenticationError(request: ClientCertRequest?, authCertificate: AuthCertificate?)
}
