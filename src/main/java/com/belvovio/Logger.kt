package com.belvovio

/**
 * App-wide logger. It forwards to the existing [com.belvovio.bit4cloudsynchronizer.Logger], so both
 * names share one implementation (log output is disabled there).
 */
object Logger {

    @JvmStatic
    fun debug(msg: String?) = com.belvovio.bit4cloudsynchronizer.Logger.debug(msg)

    @JvmStatic
    fun debug(tag: String?, msg: String?) = com.belvovio.bit4cloudsynchronizer.Logger.debug(tag, msg)

    @JvmStatic
    fun verbose(msg: String?) = com.belvovio.bit4cloudsynchronizer.Logger.verbose(msg)

    @JvmStatic
    fun info(msg: String?) = com.belvovio.bit4cloudsynchronizer.Logger.info(msg)

    @JvmStatic
    fun error(msg: String?) = com.belvovio.bit4cloudsynchronizer.Logger.error(msg)

    @JvmStatic
    fun error(throwable: Throwable) = com.belvovio.bit4cloudsynchronizer.Logger.error(throwable)
}
