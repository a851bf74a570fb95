/*
 * Switches Firebase crash reporting and analytics collection off or on, and mirrors each choice
 * into the preferences repository. The repository also records that the privacy dialog was shown.
 * Disabling discards data already gathered, while enabling only turns collection back on.
 */
package com.belvovio.digitaldnang.helpers

import android.content.Context
import com.belvovio.digitaldnang.data.preferences.repository.DigitalDNAPreferencesRepository
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

class PrivacyDataHelper(private val preferencesRepository: DigitalDNAPreferencesRepository) {

    fun setDialogShown() {
        preferencesRepository.privacyDataUsagesDialogAlreadyShown = true
    }

    fun disable(context: Context) {
        val crashlytics = FirebaseCrashlytics.getInstance()
        // Unsent crash reports are deleted before collection stops, so reports queued earlier are
        // not uploaded later.
        crashlytics.deleteUnsentReports()
        crashlytics.setCrashlyticsCollectionEnabled(false)

        val analytics = FirebaseAnalytics.getInstance(context)
        analytics.resetAnalyticsData()
        analytics.setAnalyticsCollectionEnabled(false)

        preferencesRepository.sendCrashReportsEnabled = false
        preferencesRepository.sendAnalyticsDataEnabled = false
    }

    fun enable(context: Context) {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(true)

        preferencesRepository.sendCrashReportsEnabled = true
        preferencesRepository.sendAnalyticsDataEnabled = true
    }

}
