package com.belvovio.bit4utils.extensions

import java.text.DateFormat
import java.util.Date
import java.util.Locale

/**
 * Date and time formatting in the user's locale.
 */
object DateTimeUtils {

    /** The date part, e.g. 31/12/2024 in an Italian locale. */
    @JvmStatic
    fun formatDate(date: Date): String =
        DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(date)

    /** The time part with seconds, e.g. 23:59:30 in an Italian locale. */
    @JvmStatic
    fun formatTime(date: Date): String =
        DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date)

    /** Date and time together. */
    @JvmStatic
    fun formatDateTime(date: Date): String =
        DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, Locale.getDefault()).format(date)
}
