package com.belvovio.arubaremoteidentity.models.results

/**
 * The answer to an open-session request: the session id, or a "KO-xxxx" error code.
 */
data class OpenSessionResult(val result: String)
