/*
 * Describes the nested sign-hash reply so Jackson can read it from XML and Gson from JSON, each
 * through its own annotation on every property. Data nests from the envelope to the body, then the
 * response element, then the return record, so callers reach the results through
 * body.response.returnNode.
 */
package com.belvovio.arubaremoteidentity.network.models.responses

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import com.google.gson.annotations.SerializedName

object SignHashResponses {

    data class SignHashResponseEnvelop(
        @SerializedName("Body")
        @JacksonXmlProperty(localName = "Body")
        val body: SignHashResponseBody
    )

    data class SignHashResponseBody(
        @SerializedName("signhashResponse")
        @JacksonXmlProperty(localName = "ns2:signhashResponse")
        val response: SignHashResponseReturnElement
    )

    data class SignHashResponseReturnElement(
        @SerializedName("return")
        @JacksonXmlProperty(localName = "return")
        val returnNode: SignHashResponseReturn
    )

    /**
     * Only certId and signature are nullable; description, returnCode and status are declared
     * non-null.
     */
    data class SignHashResponseReturn(
        @SerializedName("certID")
        @JacksonXmlProperty(localName = "certID")
        val certId: String?,

        @SerializedName("description")
        @JacksonXmlProperty(localName = "description")
        val description: String,

        @SerializedName("return_code")
        @JacksonXmlProperty(localName = "return_code")
        val returnCode: String,

        @SerializedName("signature")
        @JacksonXmlProperty(localName = "signature")
        val signature: String?,

        @SerializedName("status")
        @JacksonXmlProperty(localName = "status")
        val status: String
    )

}
