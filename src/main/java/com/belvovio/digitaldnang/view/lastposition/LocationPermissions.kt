package com.belvovio.digitaldnang.view.lastposition

import android.Manifest
import android.app.Activity
import com.belvovio.digitaldnang.helpers.PermissionsHelper

private val LOCATION_PERMISSIONS =
    arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

/**
 * True only when both coarse and fine location are held: the check of the map screen, which
 * extends AppCompatActivity and so has no TaskActivity's.
 */
internal fun Activity.checkLocationPermissions(): Boolean =
    PermissionsHelper.checkPermissions(this, *LOCATION_PERMISSIONS)

internal fun Activity.requestLocationPermissions(requestCode: Int) =
    PermissionsHelper.requestPermission(this, LOCATION_PERMISSIONS, requestCode)
