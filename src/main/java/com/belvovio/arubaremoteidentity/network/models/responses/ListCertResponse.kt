/*
 * Holds the raw "return" value that Gson read for a list-certificates reply, and exposes it
 * through a CertificatesListResponseObject built on first access. Each accessor runs the same
 * step: cast the value to a Map, write it back out as JSON text, parse that into the wrapper and
 * cache it in dataObject, so later calls reuse it.
 */
package com.belvovio.arubaremoteidentity.network.models.responses

import com.belvovio.arubaremoteidentity.network.models.Certificate
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

internal data class ListCertResponse(
    @SerializedName(value="return") private var returnData: Object,
) {
    /**
     * Null until the first accessor call, and left out of equals and hashCode because it is
     * declared outside the constructor.
     */
    private var dataObject: CertificatesListResponseObject? = null

    val status: String? get() {
        if (dataObject == null) {
            val array = returnData as Map<Any, Any>
            val data = JSONObject(array).toString()
            dataObject = CertificatesListResponseObject(data)
        }
        return dataObject?.status
    }

    val description: String? get() {
        if (dataObject == null) {
            val array = returnData as Map<Any, Any>
            val data = JSONObject(array).toString()
            dataObject = CertificatesListResponseObject(data)
        }
        return dataObject?.description
    }

    val numCertificates: Int get() {
        if (dataObject == null) {
            val array = returnData as Map<Any, Any>
            val data = JSONObject(array).toString()
            dataObject = CertificatesListResponseObject(data)
        }
        return dataObject?.numCertificates ?: 0
    }

    fun getCertificate(key: String): Certificate? {
        if (dataObject == null) {
            val array = returnData as Map<Any, Any>
            val data = JSONObject(array).toString()
            dataObject = CertificatesListResponseObject(data)
        }
        return dataObject?.getCertificate(key)
    }
}
