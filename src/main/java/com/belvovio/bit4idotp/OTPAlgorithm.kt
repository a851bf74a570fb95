/*
 * Names the three HMAC hash functions available for OTP generation.
 */
package com.belvovio.bit4idotp

enum class OTPAlgorithm {
    SHA1, SHA256, SHA512
}
