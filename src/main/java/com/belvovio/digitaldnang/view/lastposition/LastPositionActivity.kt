/*
 * Shows one saved position on a map, with its address and an optional timestamp in a bottom sheet,
 * and can hand the coordinates to the maps app for navigation. onCreate reads latitude, longitude
 * and date from the intent into fields, starts background geocoding and sets up the sheet. The map
 * fragment is attached only once location permission is held, either at once or from
 * onRequestPermissionsResult. onMapReady then places the marker and moves the camera. If
 * permission is denied, a dialog is shown instead and it closes the screen.
 */
package com.belvovio.digitaldnang.view.lastposition

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Geocoder
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.belvovio.bms.bit4crash.Bit4Crash
import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.extensions.showAlertDialog
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior

import dagger.hilt.android.AndroidEntryPoint

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import javax.inject.Inject

@AndroidEntryPoint
class LastPositionActivity : Hilt_LastPositionActivity(), OnMapReadyCallback {

    @Inject
    lateinit var crashService: Bit4Crash

    private val TEST_LAT = 41.909817
    private val TEST_LON = 12.509386
    private val DEFAULT_ZOOM_LEVEL = 18f
    private val REQUEST_CODE_LOCATION_PERMISSION = 2222
    private val dateFormatter: SimpleDateFormat by lazy { SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale.getDefault()) }

    private lateinit var gmsSupportMapFragment: SupportMapFragment
    private lateinit var mapContainer: FrameLayout
    private lateinit var tvAddress: TextView
    /**
     * Filled from intent extras in onCreate before the geocoding thread or the map read them. They
     * stay 0.0 and 0 when an extra is absent.
     */
    private var lat = 0.0
    private var lon = 0.0
    private var millis: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map)

        initUi()

        lat = intent.getDoubleExtra("latitude", 0.0)
        lon = intent.getDoubleExtra("longitude", 0.0)
        millis = intent.getLongExtra("date", 0)
        // True unless the action is exactly "token_operations". In that case the sheet is retitled
        // for operations and the note is hidden.
        val lastPositionScope = intent.action == null || intent.action != "token_operations"

        // Must run after initUi, because the background thread writes to tvAddress.
        startAddressResolution()
        setupBottomSheet(lastPositionScope)
        if (!checkLocationPermissions()) {
            requestLocationPermissions(REQUEST_CODE_LOCATION_PERMISSION)
        } else {
            setupSupportMapFragment()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // An empty result array, as when the request is interrupted, counts as denied rather than
        // granted.
        val permissionsGranted = grantResults.isNotEmpty()
                && grantResults.all { it == PackageManager.PERMISSION_GRANTED }

        if (permissionsGranted) {
            // All permissions granted.
            if (requestCode == REQUEST_CODE_LOCATION_PERMISSION)
                setupSupportMapFragment()
        } else {
            // At least one permission is denied.
            val activity = this
            // This branch does not check requestCode. The dialog's only button dismisses it and
            // closes the activity with its exit transition.
            activity.showAlertDialog(
                R.string.last_position,
                R.string.gps_permission_denied_explanation,
                R.string.cancel,
                null,
                null,
                false
            ) { dialog, _, _, _ ->
                dialog.dismiss()
                activity.finishAfterTransition()
            }
        }
    }

    private fun initUi() {
        findViewById<ImageView>(R.id.header_image).setImageResource(R.drawable.ic_header_map)
        tvAddress = findViewById<TextView>(R.id.address_text_view)
        mapContainer = findViewById<FrameLayout>(R.id.map)
    }

    private fun setupBottomSheet(lastPositionScope: Boolean) {
        val bottomSheet = findViewById<LinearLayout>(R.id.llBottomSheet)
        val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        bottomSheetBehavior.isHideable = false
        // Peek height is given in pixels, so the visible collapsed part varies with screen
        // density.
        bottomSheetBehavior.peekHeight = 260
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        if (!lastPositionScope) {
            bottomSheet.findViewById<TextView>(R.id.title).setText(R.string.operations_map_sheet_title)
            bottomSheet.findViewById<View>(R.id.note).visibility = View.GONE
        }
    }

    private fun startAddressResolution() {
        val activity = this
        val thread = Thread {
            try {
                val geocoder = Geocoder(activity, Locale.getDefault());
                // Asks for at most one address. A null or empty result leaves the text view
                // unchanged.
                val fromLocation = geocoder.getFromLocation(lat, lon, 1)
                val addresses = fromLocation?.toList()

                if (!addresses.isNullOrEmpty()) {
                    runOnUiThread {
                        var fullAddress = addresses[0].getAddressLine(0)
                        // A millis of 0, the default when no date extra was sent, skips the
                        // timestamp line. Any positive value appends the label and the formatted
                        // date after a blank line.
                        if (millis > 0) fullAddress += "\n\n${getString(R.string.last_discovery_label)}${dateFormatter.format(Date(millis))}"
                        tvAddress.text = fullAddress
                    }
                }
            } catch (exception: IOException) {
                // Only IOException is caught here, which Geocoder raises when the service or
                // network is unavailable. It is reported to the crash service and printed.
                crashService.log(exception)
                exception.printStackTrace()
            }
        }
        thread.start()
    }

    private fun setupSupportMapFragment() {
        gmsSupportMapFragment = SupportMapFragment()
        val supportFragmentManager = supportFragmentManager
        val transaction = supportFragmentManager.beginTransaction()
        // replace swaps whatever sits in the map container for the new fragment. getMapAsync later
        // calls onMapReady on the main thread once the map is usable.
        transaction.replace(R.id.map, gmsSupportMapFragment).commit()
        gmsSupportMapFragment.getMapAsync(this)
    }

    override fun onMapReady(map: GoogleMap) {
        val latLng = LatLng(lat, lon)
        val markerOptions = MarkerOptions().position(latLng)
        // The marker title is whatever text the address view holds at the moment the map becomes
        // ready.
        map.addMarker(
            markerOptions
                .title(tvAddress.text.toString())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pushpin))
        )
        // The my-location layer needs the fine location permission at runtime, so it is switched
        // on only when that permission is held.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.isMyLocationEnabled = true
        }
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM_LEVEL))
        map.uiSettings.isMapToolbarEnabled = true
        // Returning true consumes the click. This replaces the default marker handling with an
        // explicit info window and a pan that keeps the current zoom.
        map.setOnMarkerClickListener { marker ->
            marker.showInfoWindow()
            map.animateCamera(CameraUpdateFactory.newLatLng(marker.position))
            true
        }
    }
    fun onDirectionButton(view: View) {
        // Builds a navigation URI from the stored coordinates, for example
        // google.navigation:q=41.9,12.5. setPackage then limits the intent to the Google Maps app.
        val gmmIntentUri = Uri.parse("google.navigation:q=$lat,$lon")
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        mapIntent.setPackage("com.google.android.apps.maps")
        startActivity(mapIntent)
    }
}
