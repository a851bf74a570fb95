package com.belvovio.digitaldnang.core

import com.belvovio.bit4signtool.models.CryptokiCertificate
import com.belvovio.bit4signtool.selectors.CertificateSelector
import com.belvovio.digitaldnang.model.RemoteProfile

/**
 * A small utility that manages the selection of a certificate over a remote profile.
 */
class RemoteProfileCertificateSelector(private val profile: RemoteProfile) : CertificateSelector {
    /**
     * The requested usage is ignored: always the profile's first certificate, or null when the
     * list is empty.
     */
    override fun getCertificate(usage: CertificateSelector.CertificateUsage): CryptokiCertificate? = profile.getCertificatesList().firstOrNull()
}
