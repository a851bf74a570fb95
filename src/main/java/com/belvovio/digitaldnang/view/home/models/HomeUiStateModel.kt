/*
 * Answers home-screen questions by reading PreferencesManager on every call, so each result
 * reflects the current preferences and nothing is cached.
 */
package com.belvovio.digitaldnang.view.home.models

import com.belvovio.digitaldnang.controller.manager.PreferencesManager

class HomeUiStateModel {
    fun hasDigitalDNAKeyProfile(): Boolean {
        return PreferencesManager.hasDevice()
    }

    fun hasRemoteProfile(): Boolean {
        return PreferencesManager.isRemoteSignatureConfigured()
    }

    fun hasProfileConfigured(): Boolean {
        return hasDigitalDNAKeyProfile() || hasRemoteProfile()
    }

    fun hasFindMeDigitalDNAKeyConfigured(): Boolean {
        return PreferencesManager.getToggleStatusFindMeDigitalDNAKey()
    }

    /**
     * False only when a remote profile exists without a device profile. For example, remote true
     * and device false gives false, while neither configured gives true.
     */
    fun canShowDNAKeyProfileBanner(): Boolean {
        return !hasRemoteProfile() || hasDigitalDNAKeyProfile()
    }
}
