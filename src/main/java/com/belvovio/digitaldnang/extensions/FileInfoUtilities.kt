/*
 * Formats byte counts as kilobytes or megabytes with two decimals, using the default locale's
 * decimal separator. FileInfo sizes go through the same Long formatter.
 */
@file:JvmName("FileInfoUtilities")

package com.belvovio.digitaldnang.extensions

import com.belvovio.bit4signtool.models.FileInfo
import java.util.Locale

fun FileInfo.formattedFileSize(): String {
    return size.toFormattedFileSize()
}

fun Long.toFormattedFileSize(pattern: String = "%.2f %s"): String {
    // Only values strictly above 1,048,576 count as MB, so exactly 1,048,576 prints as "1024.00
    // KB" and 1,572,864 prints as "1.50 MB".
    val unit = if (this > 1024 * 1024) "MB" else "KB"
    return if(unit == "MB") {
        String.format(
            Locale.getDefault(),
            pattern,
            this / 1024f / 1024f,
            unit
        )
    } else {
        String.format(
            Locale.getDefault(),
            pattern,
            this / 1024f,
            unit
        )
    }
}
