/*
 * Top-level Gson model whose Body holds the certificate-list reply.
 */
package com.belvovio.arubaremoteidentity.network.models.responses

import com.google.gson.annotations.SerializedName

internal data class GetCertificatesResponse(@SerializedName("Body") var body: ResponseBody)
