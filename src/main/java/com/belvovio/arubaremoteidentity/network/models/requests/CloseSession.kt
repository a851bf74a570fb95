/*
 * Carries an identity and a session id, which Jackson XML writes as the Identity and sessionid
 * elements of the close request.
 */
package com.belvovio.arubaremoteidentity.network.models.requests

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

data class CloseSession(
    @JacksonXmlProperty(localName = "Identity") var identity: IdentityRequest,
    @JacksonXmlProperty(localName = "sessionid") var sessionId: String
)
