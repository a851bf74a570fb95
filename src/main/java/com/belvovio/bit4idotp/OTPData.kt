package com.belvovio.bit4idotp

import java.util.Date

/**
 * Represents OTP data
 */
class OTPData(
    /**
     * The OTP
     */
    var otp: String,

    /**
     * The initial validity date
     */
    var fromDate: Date,

    /**
     * The expiring validity date
     */
    var untilDate: Date
) {
    /**
     * The next OTPData object
     */
    var next: OTPData? = null

    /**
     * Initializer of [next] properties
     *
     * @param value The [OTPData] object
     */
    fun nextInit(value: OTPData) {
        // This links a single successor; OTPGeneratorService fills next with the following period.
        next = value
    }
}
