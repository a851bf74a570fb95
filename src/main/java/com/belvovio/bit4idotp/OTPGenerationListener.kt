package com.belvovio.bit4idotp

/**
 * Represents an interface that listen to event of a running OTP generation
 */
interface OTPGenerationListener {
    /**
     * Called for every new OTP, including after each scheduled refresh.
     */
    fun onGenerationSuccess(generator: OTPGenerator, otpData: OTPData)
    fun onGenerationFailed(generator: OTPGenerator, otpError: OTPError)
}
