/*
 * Describes a remote account identified by the username held in name, with an OTP flag, optional
 * OTP data and certificates stored as JSON. The certificates list is transient, so it comes back
 * null after storage, and getCertificatesList recreates it and refills it from
 * jsonObjectCertificates. That JSON may hold the certificates either as an array or as a Gson map,
 * and one loop reads both forms.
 */
package com.belvovio.digitaldnang.model

import com.belvovio.bit4idotp.OTPData
import com.belvovio.bit4signtool.models.CryptokiCertificate
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.LinkedTreeMap

import java.io.Serializable

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class RemoteProfile(
    @SerializedName("remote")
    override var name:String? = null,
    var hasOtpEnabled: Boolean,
    override var isCurrent: Boolean = false,
    override var label: String? = name,
    override var jsonObjectCertificates: JSONObject,
    // Not stored: rebuilt from jsonObjectCertificates (a certificate can't be read back by Gson).
    @Transient override var certificates: MutableList<CryptokiCertificate>? = mutableListOf(),
    var otpData: OTPData? = null
): BaseProfile(), Serializable {
    /**
     * Alias for name with no field of its own; setting it changes name but not label, which copied
     * name only at construction.
     */
    var username:String?
        get() = name
        set(value) {
            name = value
        }

    override fun getCertificatesList(): MutableList<CryptokiCertificate> {
        if (certificates == null) certificates = mutableListOf() // a profile read back from storage
        if(certificates?.size?:-1 == 0) {
            var certificatesJSON: JSONArray
            try {
                certificatesJSON = jsonObjectCertificates.getJSONArray("certificates")
            } catch(e: JSONException) {
                // The certificates entry may hold a Gson map whose "values" list carries the certificates
                val certificateJSONObject = jsonObjectCertificates.get("certificates") as LinkedTreeMap<*,*>
                // Wrapping the "values" collection in a JSONArray lets the loop below treat both
                // stored forms the same way.
                val list: Collection<*> = certificateJSONObject["values"] as ArrayList<*>
                certificatesJSON = JSONArray(list)
            }
            for(i in 0 until certificatesJSON.length()) {
                // Each entry must be a serialized certificate string; any other type makes this
                // cast throw.
                val certificate = certificatesJSON.get(i) as String
                val cryptokiCertificate: CryptokiCertificate? = BaseProfile.deserializeObject(certificate) as CryptokiCertificate
                cryptokiCertificate?.let {
                    certificates?.add(it)
                }
            }
        }
        return certificates!!
    }

    override fun equals(other: Any?): Boolean {
        return (other is RemoteProfile) && username == other.username
    }

    override fun hashCode(): Int {
        // A null username hashes to 0 through Kotlin's nullable hashCode, which fits equals
        // comparing username alone.
        return username.hashCode()
    }
}
