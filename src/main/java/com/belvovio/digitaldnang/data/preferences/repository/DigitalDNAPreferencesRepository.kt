/*
 * Read-write access to the crash-report, analytics and privacy-dialog-shown flags.
 */
package com.belvovio.digitaldnang.data.preferences.repository

interface DigitalDNAPreferencesRepository {
    var sendCrashReportsEnabled: Boolean
    var sendAnalyticsDataEnabled: Boolean
    var privacyDataUsagesDialogAlreadyShown: Boolean
}
