/*
 * Converts seed and password data to and from JSON with Gson. toString gives JSON, so parsing its
 * output rebuilds an equal object. Unlike QrCodeRemoteSign, parse errors here are not caught.
 */
package com.belvovio.digitaldnang.view.remotesignature.models

import com.google.gson.GsonBuilder

data class SecretData(var seed: String, var password: String) {

    companion object {
        fun createFromJsonString(jsonString: String?): SecretData {
            return GsonBuilder().disableHtmlEscaping().create()
                .fromJson(jsonString, SecretData::class.java)
        }
    }

    override fun toString(): String {
        return GsonBuilder().disableHtmlEscaping().create().toJson(this)
    }
}
