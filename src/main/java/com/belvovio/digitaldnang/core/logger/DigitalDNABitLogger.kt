/*
 * Writes log output to Android Log under one fixed tag, and the formatted debug overload builds
 * its text with String.format before calling the plain one.
 */
package com.belvovio.digitaldnang.core.logger

import android.util.Log

class DigitalDNABitLogger : BitLogger {

    companion object {
        private const val TAG = "DigitalDNA-APP"
    }

    override fun debug(msg: String) {
        Log.d(TAG, msg)
    }

    override fun debug(msg: String, vararg args: Any?) = debug(String.format(msg, *args))

    override fun error(throwable: Throwable) {
        // The message is logged as its own entry only when it is non-null, and the full stack
        // trace follows.
        throwable.message?.let { Log.e(TAG, it) }
        Log.e(TAG, throwable.stackTraceToString())
    }

}
