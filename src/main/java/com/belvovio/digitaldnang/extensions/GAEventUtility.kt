/*
 * Converts the app's GAnalyticsEvent into the analytics library's AnalyticsEvent from its
 * eventName and params.
 */
@file:JvmName("GAEventUtility")

package com.belvovio.digitaldnang.extensions

import com.belvovio.bms.bit4analytics.models.AnalyticsEvent
import com.belvovio.digitaldnang.model.GAnalyticsEvent

fun GAnalyticsEvent.toAnalyticsEvent(): AnalyticsEvent {
    return AnalyticsEvent(eventName, params)
}
