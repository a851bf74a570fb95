/*
 * Backs each flag by passing its getter and setter straight to the matching static
 * PreferencesManager call. It keeps no state of its own, so every read returns whatever
 * PreferencesManager reports at that moment.
 */
package com.belvovio.digitaldnang.data.preferences.repository

import com.belvovio.digitaldnang.controller.manager.PreferencesManager

class DigitalDNAPreferencesRepositorySharedImpl : DigitalDNAPreferencesRepository {

    override var sendCrashReportsEnabled: Boolean
        get() = PreferencesManager.isSendCrashReportsEnabled()
        set(value) = PreferencesManager.isSendCrashReportsEnabled(value)

    override var sendAnalyticsDataEnabled: Boolean
        get() = PreferencesManager.isSendAnalyticsDataEnabled()
        set(value) = PreferencesManager.isSendAnalyticsDataEnabled(value)

    /**
     * The write for this flag goes through setPrivacyDataUsagesDialogShown rather than an
     * is-prefixed setter.
     */
    override var privacyDataUsagesDialogAlreadyShown: Boolean
        get() = PreferencesManager.isPrivacyDataUsagesDialogAlreadyShown()
        set(value) = PreferencesManager.setPrivacyDataUsagesDialogShown(value)

}
