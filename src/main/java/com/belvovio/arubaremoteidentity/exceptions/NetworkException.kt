/*
 * Exception that carries an HTTP status code alongside its message.
 */
package com.belvovio.arubaremoteidentity.exceptions

class NetworkException(
    val httpStatusCode: Int,
    message: String
) : Exception(message)
