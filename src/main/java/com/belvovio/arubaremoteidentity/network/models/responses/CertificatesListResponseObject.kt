/*
 * Treats the JSON text of a certificate-list reply as a JSONObject, reading its status and
 * description strings and turning the object under any other key into a Certificate through Gson.
 */
package com.belvovio.arubaremoteidentity.network.models.responses

import com.belvovio.arubaremoteidentity.network.models.Certificate
import com.google.gson.Gson
import org.json.JSONObject

internal data class CertificatesListResponseObject (val returnDataJsonString: String): JSONObject(returnDataJsonString) {
    val status: String
        get() = getString("status")

    val description: String
        get() = getString("description")

    // Every key except "status" and "description" holds a certificate
    val numCertificates: Int
        get() = this.length() - 2

    /**
     * Returns null for an absent key, and throws JSONException if the key's value is not a JSON
     * object.
     */
    fun getCertificate(key: String): Certificate? {
        return if (this.has(key)) {
            Gson().fromJson<Certificate>(this.getJSONObject(key).toString(), Certificate::class.java)
        }
        else null
    }
}
