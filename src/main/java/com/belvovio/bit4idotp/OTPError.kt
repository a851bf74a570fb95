package com.belvovio.bit4idotp

/**
 * Represents an error during OTP generation
 */
class OTPError(
    /**
     * The error message
     */
    var errorMsg: String
)
