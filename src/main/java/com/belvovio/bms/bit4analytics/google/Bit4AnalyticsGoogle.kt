/*
 * Sends analytics events to Firebase Analytics through a single FirebaseAnalytics instance
 * obtained in setup.
 */
package com.belvovio.bms.bit4analytics.google

import android.content.Context
import com.belvovio.bms.bit4analytics.Bit4Analytics
import com.belvovio.bms.bit4analytics.models.AnalyticsEvent
import com.google.firebase.analytics.FirebaseAnalytics

class Bit4AnalyticsGoogle : Bit4Analytics() {

    private var instance: FirebaseAnalytics? = null

    override fun setup(context: Context): Bit4Analytics {
        // An existing instance is kept, so repeated setup calls reuse it.
        instance = instance ?: FirebaseAnalytics.getInstance(context)
        return this
    }

    override fun logEvent(event: AnalyticsEvent) {
        // Before setup the instance is null, so the event is dropped silently.
        instance?.logEvent(event.name, event.params)
    }
}
