/*
 * Defines the analytics backend contract. A Builder stores a Context and a concrete backend, and
 * build() passes that context to the backend's setup, which returns the instance used for logEvent
 * calls.
 */
package com.belvovio.bms.bit4analytics

import android.content.Context
import com.belvovio.bms.bit4analytics.models.AnalyticsEvent

abstract class Bit4Analytics {

    class Builder {
        private lateinit var context: Context
        private lateinit var manager: Bit4Analytics

        fun context(context: Context): Builder {
            this.context = context
            return this
        }

        fun manager(manager: Bit4Analytics) : Builder {
            this.manager = manager
            return this
        }

        /**
         * Both context() and manager() must be called first, because an unset lateinit field
         * throws UninitializedPropertyAccessException.
         */
        fun build(): Bit4Analytics {
            return manager.setup(context)
        }
    }

    protected abstract fun setup(context: Context) : Bit4Analytics
    abstract fun logEvent(event: AnalyticsEvent)

}
