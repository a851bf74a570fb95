/*
 * Models the open-session reply for Gson as Envelope, Body, the opensessionResponse element and
 * its single "return" string, read through body.response.value.
 */
package com.belvovio.arubaremoteidentity.network.models.responses

import com.google.gson.annotations.SerializedName

internal object OpenSessionResponses {
    data class OpenSessionResponseEnvelop(
        @SerializedName("Body") val body: OpenSessionResponseBody
    )

    data class OpenSessionResponseBody(
        @SerializedName("opensessionResponse") val response: OpenSessionResponseReturn
    )

    data class OpenSessionResponseReturn(
        @SerializedName(value="return") val value: String
    )
}
