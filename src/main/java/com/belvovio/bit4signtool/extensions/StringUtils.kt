package com.belvovio.bit4signtool.extensions

import java.util.Locale

/**
 * Text helpers for certificate and timestamp data.
 */
object StringUtils {

    /**
     * Formats a serial number for display as upper-case hex in pairs separated by spaces, e.g.
     * "1a2b3c" gives "1A 2B 3C". The serial is read as hex (as the verifiers write it), also when it
     * holds only digits; other text is returned trimmed and unchanged.
     */
    @JvmStatic
    fun formatSerialNumber(serial: String): String {
        val clean = serial.trim().replace(" ", "").replace(":", "")
        if (clean.isEmpty()) return serial.trim()
        val hex = when {
            clean.startsWith("0x", ignoreCase = true) -> clean.substring(2)
            clean.all { it.isDigit() || it.lowercaseChar() in 'a'..'f' } -> clean
            else -> return serial.trim()
        }.uppercase(Locale.ROOT).let { if (it.length % 2 == 1) "0$it" else it }
        return hex.chunked(2).joinToString(" ")
    }
}

/** See [StringUtils.formatSerialNumber]. */
fun String.formatSerialNumber(): String = StringUtils.formatSerialNumber(this)
