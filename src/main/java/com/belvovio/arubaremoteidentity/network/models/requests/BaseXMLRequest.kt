/*
 * Empty marker interface that the XML request bodies CloseSessionRequestBody and
 * GetCertificatesBody implement.
 */
package com.belvovio.arubaremoteidentity.network.models.requests

interface BaseXMLRequest {

}
