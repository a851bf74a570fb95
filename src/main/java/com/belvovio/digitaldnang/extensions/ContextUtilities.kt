@file:JvmName("ContextUtilities")

package com.belvovio.digitaldnang.extensions

import android.Manifest
import android.content.Context
import android.location.Geocoder
import android.os.Build
import android.provider.Settings
import com.belvovio.digitaldnang.helpers.PermissionsHelper
import java.io.IOException
import java.util.Locale

fun Context.getUserDefinedDeviceName(): String {
    // Through Android 12 this reads the "bluetooth_name" secure setting and falls back to
    // Build.DEVICE. Later releases read the global DEVICE_NAME setting instead.
    return if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S) {
        Settings.Secure.getString(contentResolver, "bluetooth_name") ?: Build.DEVICE
    } else {
        Settings.Global.getString(contentResolver, Settings.Global.DEVICE_NAME) ?: Build.DEVICE
    }
}

/**
 * Returns the first address line found by [Geocoder] (with the default locale) for the given
 * coordinates, or null if no address is found or an IOException is thrown.
 */
fun Context.getAddressFromCoordinates(latitude: Double, longitude: Double): String? {
    return try {
        val geocoder = Geocoder(this, Locale.getDefault())
        // Asks for at most one result, since only the first address line is used.
        val addresses = geocoder.getFromLocation(latitude, longitude, 1)
        addresses?.firstOrNull()?.getAddressLine(0)
    } catch (e: IOException) {
        null
    }
}

fun Context.checkBluetoothPermissions(): Boolean {
    // BLUETOOTH_SCAN and BLUETOOTH_CONNECT are runtime permissions only from Android 12, so older
    // releases return true without checking.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        PermissionsHelper.checkPermissions(
            this,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
        )
    } else true
}
