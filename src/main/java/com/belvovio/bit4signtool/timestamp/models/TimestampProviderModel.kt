package com.belvovio.bit4signtool.timestamp.models

import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable

/**
 * A timestamp authority (RFC 3161 TSA): display name, service url, optional HTTP basic-auth
 * credentials and optional TSA policy OID.
 */
data class TimestampProviderModel(
    val name: String,
    val url: String,
    val username: String?,
    val password: String?,
    val policyOid: String?
) : Serializable {

    /** Shown as is by the spinners of the timestamp and signature screens. */
    override fun toString(): String = name

    fun toJson(): JSONObject = JSONObject().apply {
        put(KEY_NAME, name)
        put(KEY_URL, url)
        put(KEY_USERNAME, username ?: JSONObject.NULL)
        put(KEY_PASSWORD, password ?: JSONObject.NULL)
        put(KEY_POLICY_OID, policyOid ?: JSONObject.NULL)
    }

    companion object {
        private const val serialVersionUID = 1L
        private const val KEY_NAME = "name"
        private const val KEY_URL = "url"
        private const val KEY_USERNAME = "username"
        private const val KEY_PASSWORD = "password"
        private const val KEY_POLICY_OID = "policyOid"

        /**
         * Reads a provider from JSON such as a QR code carries:
         * {"name":..,"url":..,"username":..,"password":..,"policyOid":..}. Missing or unreadable
         * fields are left empty, so the editor opens with what could be read.
         */
        @JvmStatic
        fun createFromJsonString(json: String): TimestampProviderModel {
            val obj = try {
                JSONObject(json)
            } catch (e: JSONException) {
                JSONObject()
            }
            return fromJson(obj)
        }

        @JvmStatic
        fun fromJson(obj: JSONObject): TimestampProviderModel {
            fun opt(key: String): String? =
                if (obj.isNull(key)) null else obj.optString(key, "")
            return TimestampProviderModel(
                opt(KEY_NAME) ?: "",
                opt(KEY_URL) ?: "",
                opt(KEY_USERNAME),
                opt(KEY_PASSWORD),
                opt(KEY_POLICY_OID) ?: obj.optString("policy", "").ifEmpty { null }
            )
        }
    }
}
