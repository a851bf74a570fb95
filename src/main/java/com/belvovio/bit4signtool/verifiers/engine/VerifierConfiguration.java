/*
 * Holds the trust anchors and the connect and read timeouts, in milliseconds, that the verifier
 * uses. The fields start with defaults and change only through the add and set methods.
 */
package com.belvovio.bit4signtool.verifiers.engine;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** What the verifier trusts and how it reaches the revocation services. */
public class VerifierConfiguration {
    private final List<X509Certificate> trustAnchors = new ArrayList<>();
    private int connectTimeoutMillis = 10000;
    private int readTimeoutMillis = 15000;

    /**
     * Returns the live list, so any change made through it changes this configuration.
     */
    public List<X509Certificate> getTrustAnchors() {
        return trustAnchors;
    }

    /**
     * Skips null entries and certificates already present by equals, so adding the same set twice
     * keeps one copy of each.
     */
    public void addTrustAnchors(Collection<X509Certificate> certificates) {
        for (X509Certificate certificate : certificates) {
            if (certificate != null && !trustAnchors.contains(certificate)) {
                trustAnchors.add(certificate);
            }
        }
    }

    public int getConnectTimeoutMillis() {
        return connectTimeoutMillis;
    }

    public void setConnectTimeoutMillis(int connectTimeoutMillis) {
        this.connectTimeoutMillis = connectTimeoutMillis;
    }

    public int getReadTimeoutMillis() {
        return readTimeoutMillis;
    }

    public void setReadTimeoutMillis(int readTimeoutMillis) {
        this.readTimeoutMillis = readTimeoutMillis;
    }
}
