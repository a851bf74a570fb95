/*
 * Defines the deep-link contract. The Builder returns the given backend unchanged, with no setup
 * step, and getDeepLink yields a ResultTask carrying PendingDeepLinkData.
 */
package com.belvovio.bms.bit4deeplink

import android.app.Activity
import android.content.Intent
import com.belvovio.bms.bit4deeplink.models.PendingDeepLinkData
import com.belvovio.bms.core.tasks.ResultTask

abstract class Bit4DeepLink {

    class Builder {
        private lateinit var manager: Bit4DeepLink

        fun manager(manager: Bit4DeepLink): Builder {
            this.manager = manager
            return this
        }

        /**
         * Throws if manager() was not called first.
         */
        fun build(): Bit4DeepLink {
            return manager
        }
    }

    abstract fun getDeepLink(
        activity: Activity? = null,
        intent: Intent? = null
    ): ResultTask<PendingDeepLinkData>
}
