/*
 * Carries the outcome of a certificate lookup: an optional certificate list, a status, a
 * description and an optional exception.
 */
package com.belvovio.arubaremoteidentity.models.results

import com.belvovio.arubaremoteidentity.exceptions.ArubaSignServiceException
import com.belvovio.arubaremoteidentity.network.models.Certificate

data class ArubaCertificatesResult(
    val certificatesList: List<Certificate>?,
    val status: String,
    val description: String,
    val exception: ArubaSignServiceException? = null
)
