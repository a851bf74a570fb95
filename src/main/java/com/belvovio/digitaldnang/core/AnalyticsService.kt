/*
 * Wraps a Bit4Analytics instance and forwards events to it only while the analytics preference is
 * enabled, reading that preference on every call.
 */
package com.belvovio.digitaldnang.core

import android.content.Context
import com.belvovio.bms.bit4analytics.Bit4Analytics
import com.belvovio.bms.bit4analytics.models.AnalyticsEvent
import com.belvovio.digitaldnang.data.preferences.repository.DigitalDNAPreferencesRepository

class AnalyticsService(
    private val preferencesRepository: DigitalDNAPreferencesRepository,
    private val bit4Analytics: Bit4Analytics
) : Bit4Analytics() {

    /**
     * Returns the wrapped instance and ignores the context.
     */
    override fun setup(context: Context) = bit4Analytics

    override fun logEvent(event: AnalyticsEvent) {
        if (preferencesRepository.sendAnalyticsDataEnabled) bit4Analytics.logEvent(event)
    }
}
