package com.belvovio.bit4signtool.selectors;

import com.belvovio.bit4signtool.models.CryptokiCertificate;

/**
 * Picks the certificate to use for an operation.
 */
public interface CertificateSelector {

    enum CertificateUsage {
        /** Document signing: a certificate with the non-repudiation key usage. */
        FILESIGN,
        /** TLS client authentication: a certificate with the clientAuth extended key usage. */
        AUTHENTICATION
    }

    /** The certificate for the usage, or null when none fits. */
    CryptokiCertificate getCertificate(CertificateUsage usage);
}
