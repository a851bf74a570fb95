/*
 * Holds one certificate read from JSON, with Gson mapping keys id and value.
 */
package com.belvovio.arubaremoteidentity.network.models

import com.google.gson.annotations.SerializedName

data class Certificate (
    @SerializedName("id") var idCertificate: String,
    @SerializedName("value") var valueCertificate: String
)
