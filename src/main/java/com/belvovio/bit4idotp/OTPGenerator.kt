package com.belvovio.bit4idotp

/**
 * Represent an interface for an OTP generator
 */
interface OTPGenerator {
    /**
     * Generate a OTP on specified duration
     *
     * @param secret The secret that is needs to generates
     * @param callbackResult The result of OTP generation
     */
    fun generateOneShotOTP(
        secret: ByteArray,
        callbackResult: (OTPData?, OTPError?) -> Unit
    )

    /**
     * Start a running OTP generation process
     *
     * @param secret The secret that is needs to generates
     */
    fun startOTPGeneration(secret: ByteArray)

    /**
     * Stop OTP generation process
     */
    fun stopOTPGeneration()

    /**
     * @return `true` if the OTP generation process is running
     */
    fun isRunningOTPGeneration(): Boolean
}
