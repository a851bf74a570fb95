/*
 * Turns an AccuracyNode's seconds, millis and micros into readable text, always in that order.
 * Each part above zero is written as its count, a space and the singular or plural unit string
 * from resources. Parts at zero or below are skipped, so all zeros give an empty string. For
 * example, seconds 2, millis 0 and micros 1 give "2 <seconds> 1 <microsecond>".
 */
@file:JvmName("TimestampUtils")

package com.belvovio.digitaldnang.view.verifier.ui.detailsignatures.extensions

import android.content.Context
import com.belvovio.bit4signtool.verifiers.nodes.AccuracyNode
import com.belvovio.digitaldnang.R

fun AccuracyNode.formatAccuracyString(context: Context): String {
	val builder = StringBuilder()
	if (seconds == 1) {
		builder.append(seconds).append(SPACE)
			.append(context.getString(R.string.timestamp_accuracy_second))
	} else if (seconds > 1) {
		builder.append(seconds).append(SPACE)
			.append(context.getString(R.string.timestamp_accuracy_seconds))
	}

	// A space goes in only when text already precedes and this part will be written, so there is
	// never a leading or doubled space.
	if (builder.isNotEmpty() && millis > 0) builder.append(SPACE)
	if (millis == 1) {
		builder.append(millis).append(SPACE)
			.append(context.getString(R.string.timestamp_accuracy_millisecond))
	} else if (millis > 1) {
		builder.append(millis).append(SPACE)
			.append(context.getString(R.string.timestamp_accuracy_milliseconds))
	}

	if (builder.isNotEmpty() && micros > 0) builder.append(SPACE)
	if (micros == 1) {
		builder.append(micros).append(SPACE)
			.append(context.getString(R.string.timestamp_accuracy_microsecond))
	} else if (micros > 1) {
		builder.append(micros).append(SPACE)
			.append(context.getString(R.string.timestamp_accuracy_microseconds))
	}

	return builder.toString()
}

private const val SPACE = " "
