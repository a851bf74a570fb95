package com.belvovio.arubaremoteidentity.network.models.requests

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

/**
 * SignHashRequest
 *
 *
 * Create a request for [SignHash] to digitally sign the hash submitted with the [hash] parameter.
 *
 * @param identity the [IdentityRequest] model
 * @param sessionId used to pass the session identifier
 * @param certId used to pass the certificate identifier
 * @param requireCert used to indicate whether or not the operation requires the sign-in certificate
 * @param hashType used to set the hash encoding
 * @param hash used to pass the hash to be digitally signed
 */
data class SignHashRequest(
    @JacksonXmlProperty(localName = "identity")
    var identity: IdentityRequest,
    @JacksonXmlProperty(localName = "session_id")
    val sessionId: String,
    @JacksonXmlProperty(localName = "certID")
    val certId: String,
    @JacksonXmlProperty(localName = "requirecert")
    val requireCert: Boolean,
    @JacksonXmlProperty(localName = "hashtype")
    val hashType: String,
    val hash: String
)
