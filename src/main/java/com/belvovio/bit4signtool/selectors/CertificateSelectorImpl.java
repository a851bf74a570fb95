/*
 * Chooses a signing or authentication certificate by scanning the certificate list held in
 * Bit4SignToolPreferences in stored order. It returns the first one that has a private key and is
 * flagged for the requested usage. A read failure, a missing list or no match all give null.
 */
package com.belvovio.bit4signtool.selectors;

import com.belvovio.bit4signtool.models.CryptokiCertificate;
import com.belvovio.bit4signtool.storage.Bit4SignToolPreferences;

import java.security.cert.CertificateException;
import java.util.List;

/**
 * Selects among the token certificates stored in the preferences: the first one that has a private
 * key on the token and fits the usage.
 */
public class CertificateSelectorImpl implements CertificateSelector {

    private final Bit4SignToolPreferences preferences;

    public CertificateSelectorImpl(Bit4SignToolPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public CryptokiCertificate getCertificate(CertificateUsage usage) {
        List<CryptokiCertificate> certificates;
        try {
            // A CertificateException while reading the stored list is swallowed, so callers see
            // the same null as when no certificate fits.
            certificates = preferences.getCertificates();
        } catch (CertificateException e) {
            return null;
        }
        if (certificates == null) {
            return null;
        }
        for (CryptokiCertificate certificate : certificates) {
            if (!certificate.hasPrivateKey()) {
                continue;
            }
            // Boolean.TRUE.equals treats a null flag as false. A null usage matches neither
            // branch, so the loop runs to its end and null is returned.
            if (usage == CertificateUsage.FILESIGN && Boolean.TRUE.equals(certificate.isForDigitalSignature())) {
                return certificate;
            }
            if (usage == CertificateUsage.AUTHENTICATION && Boolean.TRUE.equals(certificate.isForClientAuthentication())) {
                return certificate;
            }
        }
        return null;
    }
}
