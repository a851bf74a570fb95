/*
 * Mutable holder for user credentials and authentication types; otpPwd defaults to null.
 */
package com.belvovio.arubaremoteidentity.models

data class IdentityModel(
    var extAuthType: String?,
    var typeHSM: String,
    var typeOtpAuth: String,
    var user: String,
    var userPWD: String,
    var otpPwd: String? = null
)
