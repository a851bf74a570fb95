package com.belvovio.arubaremoteidentity.network.models.requests

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

/**
 * SignHash
 * Wrapper for [SignHashRequest]
 */
data class SignHash(
    @JacksonXmlProperty(localName = "SignHashRequest")
    val signHashRequest: SignHashRequest
)
