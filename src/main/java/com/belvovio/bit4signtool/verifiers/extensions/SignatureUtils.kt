package com.belvovio.bit4signtool.verifiers.extensions

import com.belvovio.bit4signtool.verifiers.engine.ReportKeys
import com.belvovio.bit4signtool.verifiers.nodes.XMLNode
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object SignatureUtils {

    private val patterns = listOf(
        "yyyy-MM-dd'T'HH:mm:ss'Z'",
        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyyMMddHHmmss'Z'"
    )

    /** Parses a date of the report (ISO-8601, UTC unless an offset is given); null when it can't. */
    @JvmStatic
    fun extractDate(text: String): Date? {
        for (pattern in patterns) {
            val format = SimpleDateFormat(pattern, Locale.ROOT)
            format.timeZone = TimeZone.getTimeZone("UTC")
            format.isLenient = false
            try {
                return format.parse(text.trim()) ?: continue
            } catch (e: ParseException) {
                // next pattern
            } catch (e: IllegalArgumentException) {
                // pattern letter not supported here
            }
        }
        return null
    }

    /** The signature algorithm of the node, e.g. "sha256WithRSA"; null when unknown. */
    @JvmStatic
    fun getSignatureAlgorithm(node: XMLNode): String? = node.textnodes[ReportKeys.SIGNATURE_ALGORITHM]
}
