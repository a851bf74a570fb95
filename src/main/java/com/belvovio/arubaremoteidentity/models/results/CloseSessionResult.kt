package com.belvovio.arubaremoteidentity.models.results

/**
 * The answer to a close-session request, as the service returns it ("OK" or a "KO-xxxx" code).
 */
data class CloseSessionResult(val result: String)
