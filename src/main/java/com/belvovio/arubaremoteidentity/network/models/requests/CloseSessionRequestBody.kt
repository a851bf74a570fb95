/*
 * Assembles the XML body for closing a session. The Builder collects the credentials and a session
 * id. build() then nests them, in order, into an IdentityRequest, a CloseSession and this root
 * element, so callers never assemble the layers by hand.
 */
package com.belvovio.arubaremoteidentity.network.models.requests

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement

/**
 * The root name ns1:Body and the child name ns0:closesession carry their namespace prefixes as
 * part of the element names themselves.
 */
@JacksonXmlRootElement(localName = "ns1:Body")
data class CloseSessionRequestBody (
    @JacksonXmlProperty(localName = "ns0:closesession") var openSession: CloseSession
) : BaseXMLRequest {

    class Builder {
        /**
         * This is the only optional input: it starts as null and passes through unchanged to
         * ext_authtype.
         */
        private var extAuthtype: String? = null
        /**
         * Each lateinit field must be set before build(); reading one left unset throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var typeHSM: String
        private lateinit var typeOtpAuth: String
        private lateinit var user:String
        private lateinit var userPWD: String
        private lateinit var sessionId: String

        /**
         * Each setter uses apply to return this Builder, so calls can be chained in any order
         * before build().
         */
        fun extAuthType(value: String?) = apply { extAuthtype = value }
        fun typeHSM(value: String) = apply { typeHSM = value }
        fun typeOtpAuth(value: String) = apply { typeOtpAuth = value }
        fun user(value: String) = apply { user = value }
        fun userPWD(value: String) = apply { userPWD = value }
        fun sessionId(value: String) = apply { sessionId = value }

        /**
         * otpPwd is never passed, so the resulting identity keeps its default of null.
         */
        fun build() : CloseSessionRequestBody {
            return CloseSessionRequestBody(
                openSession = CloseSession(
                    identity = IdentityRequest(
                        extAuthtype = extAuthtype,
                        typeHSM = typeHSM,
                        typeOtpAuth = typeOtpAuth,
                        user = user,
                        userPWD = userPWD
                    ),
                    sessionId = sessionId
                )
            )
        }
    }
}
