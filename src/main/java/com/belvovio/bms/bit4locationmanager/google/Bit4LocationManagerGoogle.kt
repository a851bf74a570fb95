/*
 * Serves the base class's location requests from the platform location service. setup stores a
 * context, and each task looks up the LocationManager from it when it runs. The last-location task
 * scans the enabled providers, keeps the fix with the latest time and delivers it, or fails when
 * there is none or the lookup throws. The enable task succeeds at once when location is on, and
 * otherwise opens the system location settings for a result. setup (reached through the Builder)
 * must run before either task executes.
 */
package com.belvovio.bms.bit4locationmanager.google

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import androidx.core.location.LocationManagerCompat
import com.belvovio.bms.bit4locationmanager.Bit4LocationManager
import com.belvovio.bms.core.tasks.ResultTask

/**
 * Location through the platform LocationManager (the fused provider of Play Services is not part
 * of this build): the last location is the newest fix known to any enabled provider.
 */
class Bit4LocationManagerGoogle : Bit4LocationManager() {

    /**
     * Before setup, reading this throws UninitializedPropertyAccessException, a RuntimeException,
     * which both tasks catch and deliver as a failure.
     */
    private lateinit var context: Context

    override fun setup(context: Context): Bit4LocationManager {
        // The application context is kept when there is one, so an activity passed in is not
        // retained past setup.
        this.context = context.applicationContext ?: context
        return this
    }

    /**
     * Looked up on every read. A null service means no location for findLastLocation and location
     * off for the popup task.
     */
    private val locationManager: LocationManager?
        get() = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?

    override val lastLocation: ResultTask<Location>
        get() = object : ResultTask<Location>() {
            override fun execute() {
                // The flags are cleared first, so a second execute on the same task reports its
                // own outcome.
                complete = false
                successful = false
                val location = try {
                    findLastLocation()
                } catch (e: SecurityException) {
                    deliverFailure(e)
                    return
                } catch (e: RuntimeException) {
                    deliverFailure(e)
                    return
                }
                if (location != null) {
                    deliverSuccess(location)
                } else {
                    deliverFailure(IllegalStateException("No last known location"))
                }
            }
        }

    override fun showEnableGeolocationPopup(activity: Activity, requestCode: Int): ResultTask<Boolean> {
        return object : ResultTask<Boolean>() {
            override fun execute() {
                complete = false
                successful = false
                try {
                    val manager = locationManager
                    // Only true is ever delivered. In the other branch no listener is called and
                    // the task stays incomplete.
                    if (manager != null && LocationManagerCompat.isLocationEnabled(manager)) {
                        deliverSuccess(true)
                    } else {
                        // The user turns location on in the system settings; the activity gets
                        // the outcome in onActivityResult(requestCode, ...).
                        activity.startActivityForResult(
                            Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode
                        )
                    }
                } catch (e: Exception) {
                    deliverFailure(e)
                }
            }
        }
    }

    @Throws(SecurityException::class)
    private fun findLastLocation(): Location? {
        val manager = locationManager ?: return null
        var best: Location? = null
        // Only enabled providers are asked. For example, a GPS fix with time 1000 and a network
        // fix with time 5000 give the network fix.
        for (provider in manager.getProviders(true)) {
            val location = manager.getLastKnownLocation(provider) ?: continue
            if (best == null || location.time > best.time) {
                best = location
            }
        }
        return best
    }
}
