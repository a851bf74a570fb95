/*
 * Models the close-session reply as nested types, from Envelope to Body to the
 * closesessionResponse element to its single "return" string, with mappings for both Jackson XML
 * and Gson.
 */
package com.belvovio.arubaremoteidentity.network.models.responses

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import com.google.gson.annotations.SerializedName

internal object CloseSessionResponses {
    data class CloseSessionResponseEnvelop(
        @JacksonXmlProperty(localName = "Body") @SerializedName("Body") val body: CloseSessionResponseBody
    )

    /**
     * The XML name keeps the ns2 prefix, but the Gson name does not.
     */
    data class CloseSessionResponseBody(
        @JacksonXmlProperty(localName = "ns2:closesessionResponse")
        @SerializedName(value="closesessionResponse")
        val response: CloseSessionResponseReturn
    )

    data class CloseSessionResponseReturn(
        @JacksonXmlProperty(localName = "return") @SerializedName(value="return") val value: String
    )
}
