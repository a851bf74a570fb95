/*
 * Credentials sent in each Identity element; only extAuthtype is renamed, to ext_authtype, and
 * otpPwd defaults to null.
 */
package com.belvovio.arubaremoteidentity.network.models.requests

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

data class IdentityRequest(
    @JacksonXmlProperty(localName = "ext_authtype") var extAuthtype: String?,
    var typeHSM: String,
    var typeOtpAuth: String,
    var user: String,
    var userPWD: String,
    var otpPwd: String? = null
)
