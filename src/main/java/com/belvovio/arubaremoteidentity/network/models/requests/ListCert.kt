/*
 * Wraps an IdentityRequest as the Identity element of a listCert request.
 */
package com.belvovio.arubaremoteidentity.network.models.requests

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

data class ListCert (
    @JacksonXmlProperty(localName = "Identity") var identity: IdentityRequest
)
