/*
 * Builds the XML body for an open-session call. The Builder gathers credential fields and nests
 * them as an IdentityRequest inside OpenSession inside this root. Jackson writes the root as an
 * "ns1:Body" element with an "ns0:opensession" child.
 */
package com.belvovio.arubaremoteidentity.network.models.requests

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement

@JacksonXmlRootElement(localName = "ns1:Body")
data class OpenSessionRequestBody(
    @JacksonXmlProperty(localName = "ns0:opensession")
    var openSession: OpenSession
) : BaseXMLRequest {
    class Builder {
        /**
         * Each of these four lateinit fields must be set before build(); reading one that was
         * never set throws UninitializedPropertyAccessException.
         */
        private lateinit var typeHSM: String
        private lateinit var typeOtpAuth: String
        private lateinit var user: String
        private lateinit var userPWD: String
        /**
         * extAuthtype and otpPwd may stay null, and build() passes them through unchanged.
         */
        private var extAuthtype: String? = null
        private var otpPwd: String? = null

        fun extAuthType(value: String?) = apply { this.extAuthtype = value }

        fun typeHSM(value: String) = apply { this.typeHSM = value }

        fun typeOtpAuth(value: String) = apply { this.typeOtpAuth = value }

        fun user(value: String) = apply { this.user = value }

        fun userPWD(value: String) = apply { this.userPWD = value }

        fun otpPwd(value: String?) = apply { this.otpPwd = value }

        fun build() = OpenSessionRequestBody(
            OpenSession(
                IdentityRequest(
                    extAuthtype = extAuthtype,
                    typeHSM = typeHSM,
                    typeOtpAuth = typeOtpAuth,
                    user = user,
                    userPWD = userPWD,
                    otpPwd = otpPwd
                )
            )
        )
    }
}
