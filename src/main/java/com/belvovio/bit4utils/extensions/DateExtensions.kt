package com.belvovio.bit4utils.extensions

import java.util.Date

/** Date and time of this instant in the user's locale. */
fun Date.formatDateTime(): String = DateTimeUtils.formatDateTime(this)
