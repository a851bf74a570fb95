package com.belvovio.digitaldnang.controller.security;

import com.belvovio.bit4signtool.models.CryptokiCertificate;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;

/**
 * Picks, among the certificates read from the paired key, the one to use for a task. Only
 * certificates whose private key is on the card qualify.
 */
public class CertificateSelector {

    public enum CertificateUsage {
        /** Qualified signature of files: key usage non-repudiation. */
        FILESIGN,
        /** TLS client authentication: extended key usage clientAuth. */
        AUTHENTICATION
    }

    /**
     * The first stored certificate with a private key that fits the usage, or null.
     */
    public static CryptokiCertificate getCertificate(CertificateUsage usage) {
        for (CryptokiCertificate certificate : PreferencesManager.getCertificates()) {
            if (!certificate.hasPrivateKey() || certificate.isCACertificate()) {
                continue;
            }
            boolean fits = (usage == CertificateUsage.AUTHENTICATION)
                    ? certificate.isForClientAuthentication()
                    : certificate.isForDigitalSignature();
            if (fits) {
                return certificate;
            }
        }
        return null;
    }
}
