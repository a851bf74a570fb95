/*
 * Response body that holds a single mutable string payload named data.
 */
package com.belvovio.digitaldnang.view.remotesignature.network.responses

data class QrCodeSeedResponse(var data: String)
