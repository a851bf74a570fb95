/*
 * Gives Java and Kotlin callers one static logging facade, with debug, verbose, info and error
 * overloads that take an optional tag, and error overloads that also accept a Throwable.
 */
package com.belvovio.bit4cloudsynchronizer

// Log output is disabled; every method is a no-op.
object Logger {

    @JvmStatic
    fun debug(msg: String?) {
    }

    @JvmStatic
    fun debug(tag: String?, msg: String?) {
    }

    @JvmStatic
    fun verbose(msg: String?) {
    }

    @JvmStatic
    fun verbose(tag: String?, msg: String?) {
    }

    @JvmStatic
    fun info(msg: String?) {
    }

    @JvmStatic
    fun info(tag: String?, msg: String?) {
    }

    @JvmStatic
    fun error(msg: String?) {
    }

    @JvmStatic
    fun error(tag: String?, msg: String?) {
    }

    @JvmStatic
    fun error(throwable: Throwable) {
    }

    @JvmStatic
    fun error(tag: String?, throwable: Throwable) {
    }
}
