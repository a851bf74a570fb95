/*
 * Holds the IdentityRequest that is written as the Identity element when opening a session.
 */
package com.belvovio.arubaremoteidentity.network.models.requests

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

data class OpenSession (
    @JacksonXmlProperty(localName = "Identity") var identity: IdentityRequest
)
