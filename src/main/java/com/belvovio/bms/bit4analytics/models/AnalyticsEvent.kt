/*
 * Pairs an event name with its parameter Bundle for logEvent.
 */
package com.belvovio.bms.bit4analytics.models

import android.os.Bundle

data class AnalyticsEvent(
    var name : String,
    var params: Bundle
)
