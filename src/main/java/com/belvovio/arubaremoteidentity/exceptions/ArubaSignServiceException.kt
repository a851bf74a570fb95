/*
 * Turns error codes received as strings into a typed exception, and the companion's build
 * functions are the only way to create one because the constructor is private. A string code, with
 * or without the "KO-" prefix, is mapped to an ErrorCode, and a null or unrecognised code becomes
 * INTERNAL_ERROR. The optional status, message and cause pass through unchanged, with message and
 * cause handed to the Exception base.
 */
package com.belvovio.arubaremoteidentity.exceptions

/**
 * Private, so every instance goes through build and gets its errorCode either directly or from the
 * string mapping; status is kept apart from the message.
 */
class ArubaSignServiceException private constructor(
    val errorCode: ErrorCode = ErrorCode.GENERIC_ERROR,
    val status: String? = null,
    message: String? = null,
    throwable: Throwable? = null
) : Exception(message, throwable) {

    /**
     * INTERNAL_ERROR has no string code of its own and is only the fallback for codes the mapping
     * does not know.
     */
    enum class ErrorCode {
        GENERIC_ERROR,
        INVALID_PARAMETERS,
        INVALID_CREDENTIALS,
        INVALID_PIN,
        INVALID_TRANSPORT,
        TRANSPORT_UNAUTHORIZED,
        INVALID_PDF_PROFILE_SIGNATURE,
        UNABLE_TO_PERFORM_TIMESTAMPING,
        INVALID_DELEGATE_CREDENTIALS,
        INVALID_USER_STATE,
        INVALID_SESSION,
        INTERNAL_ERROR
    }

    companion object {

        /*************************************** ARUBA REMOTE IDENTITY ERROR CODES ***************************************/
        // * KO-0001 -> generic error
        // * KO-0002 -> invalid parameters
        // * KO-0003 -> invalid credentials
        // * KO-0004 -> invalid pin
        // * KO-0005 -> invalid transport
        // * KO-0006 -> not authorized transport (HSM)
        // * KO-0007 -> invalid PDF profile
        // * KO-0008 -> impossible performing timestamping
        // * KO-0009 -> invalid delegate credentials
        // * KO-0010 -> invalid user status
        // * KO-0014 -> invalid session
        // * 0001 -> GENERIC_ERROR
        // * 0002 -> INVALID_PARAMETERS
        // * 0003 -> INVALID_CREDENTIALS
        // * 0004 -> INVALID_PIN
        // * 0005 -> INVALID_TRANSPORT
        // * 0006 -> TRANSPORT_UNAUTHORIZED
        // * 0007 -> INVALID_PDF_PROFILE_SIGNATURE
        // * 0008 -> UNABLE_TO_PERFORM_TIMESTAMPING
        // * 0009 -> INVALID_DELEGATE_CREDENTIALS
        // * 0010 -> INVALID_USER_STATE
        // * 0014 -> INVALID_SESSION

        fun build(errorCode: ErrorCode): ArubaSignServiceException =
            ArubaSignServiceException(errorCode)

        /**
         * Every parameter defaults to null, so calling build() with no arguments yields
         * INTERNAL_ERROR, not GENERIC_ERROR.
         */
        fun build(code: String? = null,
                  status: String? = null,
                  message: String? = null,
                  throwable: Throwable? = null
        ): ArubaSignServiceException {

            // Matching is exact and case-sensitive: "KO-0004" and "0004" both give INVALID_PIN,
            // while "ko-0004", " 0004" or "KO-0011" all fall through to INTERNAL_ERROR.
            val arubaErrorCode = when (code) {
                "KO-0001" -> ErrorCode.GENERIC_ERROR
                "0001" -> ErrorCode.GENERIC_ERROR
                "KO-0002" -> ErrorCode.INVALID_PARAMETERS
                "0002" -> ErrorCode.INVALID_PARAMETERS
                "KO-0003" -> ErrorCode.INVALID_CREDENTIALS
                "0003" -> ErrorCode.INVALID_CREDENTIALS
                "KO-0004" -> ErrorCode.INVALID_PIN
                "0004" -> ErrorCode.INVALID_PIN
                "KO-0005" -> ErrorCode.INVALID_TRANSPORT
                "0005" -> ErrorCode.INVALID_TRANSPORT
                "KO-0006" -> ErrorCode.TRANSPORT_UNAUTHORIZED
                "0006" -> ErrorCode.TRANSPORT_UNAUTHORIZED
                "KO-0007" -> ErrorCode.INVALID_PDF_PROFILE_SIGNATURE
                "0007" -> ErrorCode.INVALID_PDF_PROFILE_SIGNATURE
                "KO-0008" -> ErrorCode.UNABLE_TO_PERFORM_TIMESTAMPING
                "0008" -> ErrorCode.UNABLE_TO_PERFORM_TIMESTAMPING
                "KO-0009" -> ErrorCode.INVALID_DELEGATE_CREDENTIALS
                "0009" -> ErrorCode.INVALID_DELEGATE_CREDENTIALS
                "KO-0010" -> ErrorCode.INVALID_USER_STATE
                "0010" -> ErrorCode.INVALID_USER_STATE
                "KO-0014" -> ErrorCode.INVALID_SESSION
                "0014" -> ErrorCode.INVALID_SESSION
                else -> ErrorCode.INTERNAL_ERROR
            }

            // Status is stored as given and never affects which ErrorCode is chosen.
            return ArubaSignServiceException(arubaErrorCode, status, message, throwable)
        }
    }
}
