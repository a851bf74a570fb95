/*
 * Holds the outcome of a hash-signing call; every field except status is optional, and the nested
 * Builder lets callers set fields one at a time before creating the immutable result.
 */
package com.belvovio.arubaremoteidentity.models.results

import com.belvovio.arubaremoteidentity.exceptions.ArubaSignServiceException

data class SignHashResult(
    val certId: String? = null,
    val description: String? = null,
    val returnCode: String? = null,
    val signature: String? = null,
    val status: String,
    val exception: ArubaSignServiceException? = null
) {

    class Builder () {
        private var certId: String? = null
        private var description: String? = null
        private var returnCode: String? = null
        private var signature: String? = null
        /**
         * Status defaults to "KO", so a builder that never calls status() yields a result with
         * that status.
         */
        private var status: String = "KO"
        private var exception: ArubaSignServiceException? = null

        fun certId(value: String?) = apply { this.certId = value }
        fun description(value: String?) = apply { this.description = value }
        fun returnCode(value: String?) = apply { this.returnCode = value }
        fun signature(value: String?) = apply { this.signature = value }
        fun status(value: String) = apply { this.status = value }
        fun exception(value: ArubaSignServiceException?) = apply { this.exception = value }

        /**
         * Passes the fields by position, in the primary constructor's order.
         */
        fun build() = SignHashResult(certId, description, returnCode, signature, status, exception)
    }
}
