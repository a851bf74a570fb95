package com.belvovio.bms.bit4locationmanager

import android.app.Activity
import android.content.Context
import android.location.Location
import com.belvovio.bms.core.tasks.ResultTask

abstract class Bit4LocationManager {

    class Builder {
        private lateinit var context: Context
        private lateinit var manager: Bit4LocationManager

        fun context(context: Context): Builder {
            this.context = context
            return this
        }

        fun manager(manager: Bit4LocationManager): Builder {
            this.manager = manager
            return this
        }

        /**
         * Both context and manager must be set first; build returns whatever setup returns.
         */
        fun build(): Bit4LocationManager {
            return manager.setup(context)
        }
    }

    protected abstract fun setup(context: Context): Bit4LocationManager

    /**
     * A new task on each access that, once executed, delivers the last known location of the
     * device. When no location is known the task fails, so success always carries a location.
     */
    abstract val lastLocation: ResultTask<Location>

    /**
     * A task that, once executed, succeeds with true when location services are already on.
     * Otherwise it asks the user to turn them on; the answer reaches the activity's
     * onActivityResult with [requestCode].
     */
    abstract fun showEnableGeolocationPopup(activity: Activity, requestCode: Int): ResultTask<Boolean>
}
