/*
 * Parses remote-signature QR payloads from JSON with Gson, keeping characters such as < and &
 * unescaped.
 */
package com.belvovio.digitaldnang.view.remotesignature.models

import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException

data class QrCodeRemoteSign(val url: String, val username: String, val name_device: String) {
    companion object {

        fun createFromJsonString(jsonString: String?): QrCodeRemoteSign? {
            val gson = GsonBuilder().disableHtmlEscaping().create()
            return try {
                val sign: QrCodeRemoteSign? = gson.fromJson(jsonString, QrCodeRemoteSign::class.java)
                sign
            } catch (error: JsonParseException) {
                // Malformed JSON gives null instead of an exception. A null input also gives null,
                // because Gson returns null for it.
                null
            }
        }
    }
}
