/*
 * Builds the XML body for a hash-signing call. The Builder's setters fill private fields, and
 * build() nests an IdentityRequest with the session, certificate and hash fields into a
 * SignHashRequest. That request is wrapped by SignHash and then by this root, which Jackson writes
 * as "ns1:Body" with an "ns0:signhash" child.
 */
package com.belvovio.arubaremoteidentity.network.models.requests

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement

@JacksonXmlRootElement(localName = "ns1:Body")
data class SignHashRequestBody(
    @JacksonXmlProperty(localName = "ns0:signhash")
    val signHash: SignHash
) : BaseXMLRequest {

    class Builder {
        /**
         * Every lateinit field must be set before build(), or UninitializedPropertyAccessException
         * is thrown; only requireCert has a default, which is false.
         */
        private lateinit var typeHSM: String
        private lateinit var typeOtpAuth: String
        private lateinit var user: String
        private lateinit var userPWD: String
        private lateinit var sessionId: String
        private lateinit var certId: String
        private var requireCert: Boolean = false
        private lateinit var hashtype: String
        private lateinit var hash: String

        fun typeHSM(value: String) = apply { this.typeHSM = value }

        fun typeOtpAuth(value: String) = apply { this.typeOtpAuth = value }

        fun user(value: String) = apply { this.user = value }

        fun userPWD(value: String) = apply { this.userPWD = value }

        fun sessionId(value: String) = apply { this.sessionId = value }

        fun certId(value: String) = apply { this.certId = value }

        fun requireCert(value: Boolean) = apply { this.requireCert = value }

        /**
         * The hashType setter writes the field hashtype, which build() passes as hashType and
         * which is serialised as the "hashtype" element.
         */
        fun hashType(value: String) = apply { this.hashtype = value }

        fun hash(value: String) = apply { this.hash = value }

        /**
         * The identity always gets a null extAuthtype and no otpPwd argument, so IdentityRequest's
         * own default applies to otpPwd, unlike the open-session builder.
         */
        fun build() = SignHashRequestBody(
            SignHash(
                SignHashRequest(
                    identity = IdentityRequest(
                        extAuthtype = null,
                        typeHSM = typeHSM,
                        typeOtpAuth = typeOtpAuth,
                        user = user,
                        userPWD = userPWD
                    ),
                    sessionId = sessionId,
                    certId = certId,
                    requireCert = requireCert,
                    hashType = hashtype,
                    hash = hash
                )
            )
        )
    }
}
