/*
 * Reads a QR code with the camera, turns it into a timestamp provider and opens the edit screen
 * with it. The injected scanner is told about each lifecycle step and reports back through
 * onResult or onScanFailure. Camera permission is checked on every start. The scanner is prepared
 * only once permission is held, either right away or when the request result comes back. Refusing
 * leads to dialogs that can finish the screen.
 */
package com.belvovio.digitaldnang.view.settingstimestamp

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvovio.bit4signtool.timestamp.models.TimestampProviderModel
import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.extensions.showAlertDialog
import com.belvovio.digitaldnang.helpers.PermissionsHelper
import com.belvovio.digitaldnang.view.TaskActivity
import com.belvovio.digitaldnang.view.qrcodescanners.BaseQRCodeScanner
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 *
 * Activity che gestisce l'acquisizione di un codice QR che contiene un JSON con i dati di un provider
 *
 */
@AndroidEntryPoint
class SettingsTimestampQRCodeReaderActivity : Hilt_SettingsTimestampQRCodeReaderActivity(), BaseQRCodeScanner.ResultListener<TimestampProviderModel> {

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, SettingsTimestampQRCodeReaderActivity::class.java)
        }

        /**
         * Identifies the camera request among the results delivered to onRequestPermissionsResult.
         */
        private const val REQUEST_CODE_CAMERA_PERMISSION = 20001
    }

    @Inject lateinit var qrcodeScanner: TimestampProviderQRCodeScanner

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qrcode_reader)
        // Set in onCreate, before onStart, so results from the scanner already have somewhere to
        // go.
        qrcodeScanner.resultListener = this
    }

    override fun onStart() {
        super.onStart()
        qrcodeScanner.onStart()
        val isCameraPermissionGranted =
            PermissionsHelper.checkPermission(this, Manifest.permission.CAMERA)
        if (isCameraPermissionGranted) {
            initDetectorsAndSources()
        } else {
            requestCameraPermissions()
        }
    }

    override fun onResume() {
        super.onResume()
        qrcodeScanner.onResume()
    }

    override fun onPause() {
        super.onPause()
        qrcodeScanner.onPause()
        if (isFinishing) {
            // The scanner is torn down only when the activity is really closing, so a pause for a
            // dialog or another app keeps it alive.
            qrcodeScanner.onDestroy()
        }
    }

    override fun onStop() {
        super.onStop()
        qrcodeScanner.onStop()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            REQUEST_CODE_CAMERA_PERMISSION -> {
                val isCameraPermissionGranted =
                    grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                if (isCameraPermissionGranted) {
                    initDetectorsAndSources()
                } else {
                    handleCameraPermission()
                }
            }
        }
    }

    override fun onResult(result: TimestampProviderModel) {
        startActivity(SettingsEditTimestampActivity.newIntent(this, result))
        // Finishing removes this screen from the back stack, so going back from the edit screen
        // does not reopen the camera.
        finish()
    }

    override fun onScanFailure() {
        showMessage(getString(R.string.invalid_qrcode_message), true)
    }

    private fun handleCameraPermission() {
        showAlertDialog(
            R.string.Information,
            R.string.camera_permission_required_qrcode_scanner_settings,
            R.string.action_settings,
            R.string.cancel) { dialog, positiveClick, negativeClick, _ ->
            dialog.dismiss()

            // If the dialog closes with neither button, the screen stays open without a camera.
            when {
                positiveClick -> {
                    PermissionsHelper.openSettingsApplication(this)
                }
                negativeClick -> {
                    finish()
                }
            }
        }
    }

    private fun initDetectorsAndSources() {
        qrcodeScanner.prepare(findViewById<ConstraintLayout>(R.id.containerRoot))
    }

    private fun requestCameraPermissions() {
        // When the system says an explanation is due, the permission is requested only after the
        // user agrees in this dialog; cancel closes the screen.
        if (PermissionsHelper.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            showAlertDialog(
                R.string.Information,
                R.string.camera_permission_required_qrcode_scanner_rationale,
                R.string.ok,
                R.string.cancel) { dialog, positiveClick, negativeClick, _ ->
                dialog.dismiss()

                when {
                    positiveClick -> {
                        PermissionsHelper.requestPermission(
                            this,
                            Manifest.permission.CAMERA,
                            REQUEST_CODE_CAMERA_PERMISSION
                        )
                    }
                    negativeClick -> {
                        finish()
                    }
                }
            }
        } else {
            PermissionsHelper.requestPermission(
                this,
                Manifest.permission.CAMERA,
                REQUEST_CODE_CAMERA_PERMISSION
            )
        }
    }
}
