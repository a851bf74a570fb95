/*
 * Forwards crash messages and exceptions to Firebase Crashlytics through one instance fetched in
 * setup.
 */
package com.belvovio.bms.bit4crash.google

import com.belvovio.bms.bit4crash.Bit4Crash
import com.google.firebase.crashlytics.FirebaseCrashlytics

class Bit4CrashGoogle : Bit4Crash() {

    private var instance: FirebaseCrashlytics? = null

    override fun setup(): Bit4Crash {
        // Repeated setup calls reuse the existing instance.
        instance = instance ?: FirebaseCrashlytics.getInstance()
        return this
    }

    override fun log(message: String) {
        // Calls made before setup are ignored, because instance is still null.
        instance?.log(message)
    }

    override fun log(error: Exception) {
        instance?.recordException(error)
    }

}
