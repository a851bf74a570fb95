/*
 * Gson model for the Body element that wraps the listCertResponse reply.
 */
package com.belvovio.arubaremoteidentity.network.models.responses

import com.google.gson.annotations.SerializedName

internal data class ResponseBody(@SerializedName("listCertResponse") var listCertResponse: ListCertResponse)
