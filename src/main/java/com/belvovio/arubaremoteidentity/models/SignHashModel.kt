/*
 * Groups credentials, a certificate id and a hash with its type; only otpPwd is mutable, and
 * requireCert defaults to false.
 */
package com.belvovio.arubaremoteidentity.models

data class SignHashModel(
    val extAuthtype: String? = null,
    val typeHSM: String,
    val typeOtpAuth: String,
    val user: String,
    val userPWD: String,
    var otpPwd: String,
    val certId: String,
    val requireCert: Boolean = false,
    val hashType: String,
    val hash: String
)
