/*
 * Logging contract with plain and formatted debug messages, plus error reporting from a throwable.
 */
package com.belvovio.digitaldnang.core.logger

interface BitLogger {

    fun debug(msg: String)
    fun debug(msg: String, vararg args: Any?)
    fun error(throwable: Throwable)

}
