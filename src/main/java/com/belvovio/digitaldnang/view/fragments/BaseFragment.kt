/*
 * Gives fragments a shared base for location access: one helper reports whether both coarse and
 * fine location permissions are granted, and the other asks the user for both at once.
 */
package com.belvovio.digitaldnang.view.fragments

import android.Manifest

import androidx.fragment.app.Fragment

import com.belvovio.digitaldnang.helpers.PermissionsHelper

open class BaseFragment : Fragment() {

    /**
     * Checks whether the location permissions are granted or not.
     */
    protected fun checkLocationPermissions(): Boolean {
        // The result is true only if the helper accepts both permissions; requireContext throws if
        // the fragment is not attached.
        return PermissionsHelper.checkPermissions(
            requireContext(),
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    }

    /**
     * Requests the location permission to the user.
     */
    protected fun requestLocationPermissions(requestCode: Int) {
        PermissionsHelper.requestPermission(
            requireActivity(),
            arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            ),
            requestCode
        )
    }
}
