package com.belvovio.bit4signtool.sign.signer;

import com.belvovio.bit4signtool.exceptions.CryptokiException;

import java.security.cert.X509Certificate;

/**
 * The key operation of a signature: RSA PKCS#1 v1.5 over a SHA-256 hash, done by the token or by
 * the remote signature service.
 */
public interface HashSigner {

    /** The signer's certificate. */
    X509Certificate getCertificate();

    /** Signs a SHA-256 hash (32 bytes) and returns the PKCS#1 v1.5 signature value. */
    byte[] signSha256(byte[] hash) throws CryptokiException;

    /** Ends the session with the token or service, if one is open. Never throws. */
    void close();
}
