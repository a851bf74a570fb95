package com.belvovio.arubaremoteidentity.network

import com.belvovio.arubaremoteidentity.network.models.requests.BaseXMLRequest

/**
 * The request as XML, the same as [BaseXMLRequest.serialize]; this form takes the request as an
 * argument.
 */
fun serialize(request: BaseXMLRequest): String = request.serialize()
