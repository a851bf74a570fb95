package com.belvovio.bit4webview.model

import com.belvovio.bit4webview.security.Bit4PrivateKey

import java.security.cert.X509Certificate

/**
 * This data class rappresents a user certificate (X509Certificate) and its private key
 */
data class AuthCertificate(
    val x509Certificate: X509Certificate,
    val privateKey: Bit4PrivateKey)
