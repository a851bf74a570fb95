/*
 * Root XML body for listing certificates: an ns1:Body element wrapping ns0:listCert, which carries
 * the caller's IdentityRequest.
 */
package com.belvovio.arubaremoteidentity.network.models.requests

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement

@JacksonXmlRootElement(localName = "ns1:Body")
data class GetCertificatesBody(
    @JacksonXmlProperty(localName = "ns0:listCert") var listCert: ListCert
) : BaseXMLRequest
