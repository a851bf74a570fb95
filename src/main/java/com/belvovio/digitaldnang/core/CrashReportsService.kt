/*
 * Wraps a Bit4Crash instance and forwards messages and exceptions only while the crash-report
 * preference is enabled; the preference is read on every call, so toggling it takes effect at
 * once.
 */
package com.belvovio.digitaldnang.core

import com.belvovio.bms.bit4crash.Bit4Crash
import com.belvovio.digitaldnang.data.preferences.repository.DigitalDNAPreferencesRepository

class CrashReportsService(
    private val preferencesRepository: DigitalDNAPreferencesRepository,
    private val bit4Crash: Bit4Crash
) : Bit4Crash() {

    /**
     * Returns the wrapped instance without further setup.
     */
    override fun setup() = bit4Crash

    override fun log(message: String) {
        if (preferencesRepository.sendCrashReportsEnabled) bit4Crash.log(message)
    }

    override fun log(error: Exception) {
        if (preferencesRepository.sendCrashReportsEnabled) bit4Crash.log(error)
    }
}
