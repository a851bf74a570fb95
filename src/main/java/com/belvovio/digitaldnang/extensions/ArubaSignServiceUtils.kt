/*
 * Maps sign-service exceptions to user-facing string resources and to negative integer codes
 * counting down from -71000. It also maps those codes carried by a CryptokiException back to the
 * sign-service exception.
 */
@file:JvmName("ArubaSignServiceUtils")

package com.belvovio.digitaldnang.extensions

import com.belvovio.arubaremoteidentity.exceptions.ArubaSignServiceException
import com.belvovio.bit4signtool.exceptions.CryptokiException
import com.belvovio.digitaldnang.R
import kotlin.math.abs

const val BASE_ARUBA_ERROR_CODE = -71000

fun ArubaSignServiceException.toErrorMessage(): Int {
    val errorMessage: Int = when (this.errorCode) {
        ArubaSignServiceException.ErrorCode.INTERNAL_ERROR -> R.string.invalid_server_response
        ArubaSignServiceException.ErrorCode.INVALID_CREDENTIALS -> R.string.invalid_username_or_password
        ArubaSignServiceException.ErrorCode.INVALID_USER_STATE -> R.string.user_status_is_invalid
        else -> R.string.an_error_was_occurred_retry_later
    }

    return errorMessage
}

fun ArubaSignServiceException.toIntErrorCode(): Int {
    // For example, ordinal 2 gives -2 + -71000 = -71002, so reordering the enum changes every
    // code.
    return (-1) * this.errorCode.ordinal + BASE_ARUBA_ERROR_CODE
}

fun CryptokiException.isArubaSignServiceException(): Boolean {
    // Accepts magnitudes from 71000 through 72000 inclusive, with either sign.
    return abs(errorCode) >= abs(BASE_ARUBA_ERROR_CODE) && abs(errorCode) <= abs(BASE_ARUBA_ERROR_CODE) + 1000
}

fun CryptokiException.toArubaSignServiceException(): ArubaSignServiceException {
    // Reverses toIntErrorCode: -71002 gives abs(-71002 + 71000) = 2, the ordinal used to index
    // ErrorCode.values().
    val index = abs(errorCode.toInt() - BASE_ARUBA_ERROR_CODE)
    return ArubaSignServiceException.build(ArubaSignServiceException.ErrorCode.values()[index])
}
