/*
 * Runs a remote-signing enrolment flow: it scans a QR code, checks that its username matches the
 * "username" extra, fetches a seed from the URL in the code, asks the user to pass the device lock
 * screen, reports the outcome to a derived endpoint and finishes. Data moves from onResult through
 * callApiGetSeed, handleResultQrCodeSeed and the lock-screen listener into
 * callApiSendSuccessCreationDevice. The fields urlForSuccessApi, deviceName and successSeed are
 * set in earlier steps and read in later ones. _pd is replaced by each phase that shows progress.
 * The scanner is prepared only once camera permission is granted.
 */
package com.belvovio.digitaldnang.view.remotesignature.ui

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.belvovio.arubaremoteidentity.ArubaIdentityManager
import com.belvovio.arubaremoteidentity.exceptions.NetworkException
import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.controller.utils.lockphone.LockPhoneAuthListener
import com.belvovio.digitaldnang.controller.utils.lockphone.LockPhoneAuthManager
import com.belvovio.digitaldnang.controller.utils.lockphone.LockPhoneTypeAvailable
import com.belvovio.digitaldnang.extensions.showAlertDialog
import com.belvovio.digitaldnang.helpers.PermissionsHelper
import com.belvovio.digitaldnang.view.qrcodescanners.BaseQRCodeScanner
import com.belvovio.digitaldnang.view.remotesignature.models.QrCodeRemoteSign
import com.belvovio.digitaldnang.view.remotesignature.network.NetworkClient
import com.belvovio.digitaldnang.view.remotesignature.network.api.ApiHelper
import com.belvovio.digitaldnang.view.remotesignature.network.repositories.GetSeedRepositoryImpl
import com.belvovio.digitaldnang.view.remotesignature.ui.viewmodels.QrCodeReaderViewModel
import com.belvovio.digitaldnang.view.remotesignature.utilities.CoroutineStatus
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class RemoteSignQRCodeReaderActivity : Hilt_RemoteSignQRCodeReaderActivity(), BaseQRCodeScanner.ResultListener<QrCodeRemoteSign> {

    companion object {

        /**
         * Request code passed with the camera permission request and matched in
         * onRequestPermissionsResult to pick out that answer.
         */
        private const val REQUEST_CODE_CAMERA_PERMISSION = 20001

        /**
         * The "username" extra is what onResult compares with the scanned code. If a caller leaves
         * it out, getStringExtra returns null, which never equals a String username, so the scan
         * is rejected.
         */
        fun newIntent(context: Context, username: String): Intent {
            return Intent(context, RemoteSignQRCodeReaderActivity::class.java).putExtra(
                "username",
                username
            )
        }
    }

    /**
     * Injected by Hilt. onCreate registers this activity as its result listener, so scans arrive
     * in onResult and onScanFailure.
     */
    @Inject
    lateinit var qrcodeScanner: RemoteSignatureQRCodeScanner

    private lateinit var viewModel: QrCodeReaderViewModel

    /**
     * Reassigned by every phase that shows progress. Because it is lateinit, dismissing it before
     * any dialog was assigned throws, so dismiss calls depend on a show having happened first.
     */
    private lateinit var _pd: ProgressDialog

    /** when success creation getSeed(), make available this seed for this business logic  */
    private lateinit var successSeed: String
    /**
     * Written in onResult before the seed request starts, and read later by
     * callApiSendSuccessCreationDevice, so the order of those steps matters.
     */
    private lateinit var urlForSuccessApi: String
    private lateinit var deviceName: String
    private lateinit var lockPhoneAuthManager: LockPhoneAuthManager //required for check lock screen
    /**
     * Both branches post to containerRoot, so the work runs on the UI thread behind anything
     * already queued on that view. On a match, both report fields are stored before the seed
     * request, because every later outcome reads them.
     */
    override fun onResult(model: QrCodeRemoteSign) {
        if (intent.getStringExtra("username") == model.username) {
            containerRoot.post {
                urlForSuccessApi = buildUrlForSuccessApi(model)
                deviceName = model.name_device
                callApiGetSeed(model.url)
            }
        } else {
            containerRoot.post {
                showMessage(
                    getString(R.string.aruba_different_username_qrcode),
                    true
                )
                finish()
            }
        }
    }

    /**
     * The view model and the listener are set up here, before any scan result can arrive. The lock
     * manager is created here too, because handleResultQrCodeSeed and onActivityResult dereference
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qrcode_reader)
        setupViewModel()
        qrcodeScanner.resultListener = this
        setupButtons()

        initLockPhoneAuthManager()

    }

    /**
     * Regaining focus, for example after a dialog closes, can bring the system bars back, so the
     * immersive flags are applied again.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemUI()
        }
    }

    private fun hideSystemUI() {
        // Enables regular immersive mode.
        // For "lean back" mode, remove SYSTEM_UI_FLAG_IMMERSIVE.
        // Or for "sticky immersive," replace it with SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        window.decorView.systemUiVisibility = (
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // Hide the nav bar and status bar
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN

                        // Keep the app content from appearing under the status bar
                        // and navigation bar.
                        or View.SYSTEM_UI_FLAG_IMMERSIVE
                        )
                )
    }

    /**
     * The scanner's onStart runs every time, but prepare runs only once permission is granted.
     * Otherwise it runs later from onRequestPermissionsResult.
     */
    override fun onStart() {
        super.onStart()
        // Start camera source.
        qrcodeScanner.onStart()

        if (PermissionsHelper.checkPermission(this, Manifest.permission.CAMERA)) {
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

        // The scanner is released only when the activity is really finishing. A plain pause just
        // pauses it, so it can resume.
        if (isFinishing) {
            qrcodeScanner.onDestroy()
        }
    }

    override fun onStop() {
        super.onStop()
        qrcodeScanner.onStop()

    }


    private fun setupButtons() {
        buttonClose.setOnClickListener {
            finish()
        }
    }

    private fun setupViewModel() {
        viewModel = QrCodeReaderViewModel(
            GetSeedRepositoryImpl(
                ApiHelper(NetworkClient.getInstance().getApiService())
            )
        )
    }

    /**
     * Initializes the UI and creates the detector pipeline.
     */
    private fun initDetectorsAndSources() {
        qrcodeScanner.prepare(containerRoot)

    }

    private fun buildUrlForSuccessApi(model: QrCodeRemoteSign): String {

        val uri = Uri.parse(model.url)

        val scheme = uri.scheme
        val host = uri.encodedAuthority // host and port
        val groupId = uri.pathSegments[0]
        val username: String = model.username


        return "${scheme}://${host}/${groupId}/${username}/successful_creation_device/"

    }

    /**
     * Observed with this activity as lifecycle owner. LOADING shows the dialog that SUCCESS and
     * ERROR dismiss. A SUCCESS with a non-null nested data string stores the seed and starts
     * lock-screen checks. A SUCCESS with a missing body or data is reported as a failure with the
     * generic error, and ERROR reports failure with the resource message.
     */
    private fun callApiGetSeed(url: String) {
        viewModel.getSeed(url).observe(this) { resource ->
            resource?.let {
                when (resource.coroutineStatus) {
                    CoroutineStatus.SUCCESS -> {
                        _pd.dismiss()
                        resource.data?.body()?.data?.let {
                            successSeed = it
                            handleResultQrCodeSeed()
                        } ?: run {
                            callApiSendSuccessCreationDevice(
                                false,
                                getString(R.string.aruba_generic_error)
                            )
                        }

                    }
                    CoroutineStatus.ERROR -> {
                        _pd.dismiss()
                        callApiSendSuccessCreationDevice(false, resource.message)
                    }
                    CoroutineStatus.LOADING -> {
                        _pd = ProgressDialog(this)
                        _pd.setCanceledOnTouchOutside(false)
                        _pd.setMessage(getString(R.string.aruba_checking_qrcode))
                        _pd.setCancelable(false)
                        _pd.show()
                    }
                }

            }
        }
    }

    /**
     * Only a message is shown here: the activity stays open and scanning can go on.
     */
    override fun onScanFailure() {
        showMessage(getString(R.string.invalid_qrcode_message), true)
    }

    private fun initLockPhoneAuthManager() {
        lockPhoneAuthManager =
            LockPhoneAuthManager(this, object : LockPhoneAuthListener {
                override fun onSuccess() {
                    callApiSendSuccessCreationDevice(true)
                }

                override fun onError(errorMsg: String?) {
                    callApiSendSuccessCreationDevice(
                        false,
                        errorMsg ?: getString(R.string.aruba_generic_error)
                    )
                }

            })
    }


    /**
     * Every branch ends in the listener built in initLockPhoneAuthManager. NONE goes straight to
     * onError, so a device without a lock screen is reported as a failure and the activity
     * finishes.
     */
    private fun handleResultQrCodeSeed() {

        when (lockPhoneAuthManager.getLockPhoneType()) {
            LockPhoneTypeAvailable.NONE -> {
                lockPhoneAuthManager.lockPhoneAuthListener.onError(getString(R.string.device_no_lockscreen))
            }

            LockPhoneTypeAvailable.PIN -> {
                // The result comes back in onActivityResult with request code 2222
                lockPhoneAuthManager.authenticateWithLockPinPhone(
                    this@RemoteSignQRCodeReaderActivity,
                    getString(R.string.aruba_title_request_lockscreen),
                    2222
                )
            }

            LockPhoneTypeAvailable.BIOMETRIC -> {
                val fragmentMessage = getString(R.string.fingerprint_description)
                lockPhoneAuthManager.requestBiometricAuthentication(fragmentMessage)
            }
        }
    }

    /**
     * Only request code 2222, the PIN prompt launched in handleResultQrCodeSeed, is handled. Any
     * result other than RESULT_OK, including a cancel, counts as a failed authentication.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 2222) {
            if (resultCode == Activity.RESULT_OK) {
                lockPhoneAuthManager.lockPhoneAuthListener.onSuccess()
            } else {
                lockPhoneAuthManager.lockPhoneAuthListener.onError(getString(R.string.aruba_generic_error))
            }
        }
    }


    /**
     * Exceptions from the report call are printed and swallowed, so the finally block always runs.
     * Whether the activity returns a seed or shows errorMessage depends only on
     * seedReadWithSuccess, not on whether the report reached the server.
     */
    private fun callApiSendSuccessCreationDevice(
        seedReadWithSuccess: Boolean,
        errorMessage: String? = null
    ) {
        // lifecycleScope ties the coroutine to the activity's lifecycle.
        lifecycleScope.launch {
            try {
                // don't forget the switch to Main thread
                runOnUiThread {
                    // Display UI
                    _pd = ProgressDialog(this@RemoteSignQRCodeReaderActivity)
                    _pd.setCanceledOnTouchOutside(false)
                    _pd.setMessage(getString(R.string.wait))
                    _pd.setCancelable(false)
                    _pd.show()
                }

                ArubaIdentityManager.sendSuccessCreationDevice(
                    urlForSuccessApi,
                    deviceName,
                    seedReadWithSuccess
                )

            } catch (e: NetworkException) {
                e.printStackTrace()

            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // This dismisses the "wait" dialog shown at the start of the try block, before the
                // activity either returns the seed or finishes with a message.
                runOnUiThread {
                    _pd.dismiss()
                }
                if (seedReadWithSuccess) {
                    performSuccess()
                } else {
                    showMessage(errorMessage, true)
                    finish()
                }
            }
        }
    }

    /**
     * This is the only place that sets RESULT_OK with the "seed" extra. Every other finish leaves
     * the default result, which Android reports to the caller as RESULT_CANCELED.
     */
    private fun performSuccess() {
        setResult(
            Activity.RESULT_OK,
            Intent().putExtra("seed", successSeed)
        )

        finish()

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
            // One permission was requested, so exactly one result is expected. An empty array,
            // which Android returns when the request is interrupted, falls through to the settings
            // dialog.
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initDetectorsAndSources()
            } else {
                handleCameraPermission()
            }
        }
    }

    /**
     * Reached when access is denied. The positive button opens the app's settings page and the
     * negative button finishes the activity. The dialog is dismissed in every case.
     */
    private fun handleCameraPermission() {
        showAlertDialog(
            R.string.Information,
            R.string.camera_permission_required_qrcode_scanner_settings,
            R.string.action_settings,
            R.string.cancel
        ) { di, positiveButton, negativeButton, neutralButton ->
            di.dismiss()

            if (positiveButton) {
                PermissionsHelper.openSettingsApplication(this)
            } else if (negativeButton) {
                finish()
            }
        }
    }

    private fun requestCameraPermissions() {
        // When Android advises a rationale, the explanation is shown first, and the request runs
        // only if the user accepts. The answer then arrives in onRequestPermissionsResult.
        if (PermissionsHelper.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            showAlertDialog(
                R.string.Information,
                R.string.camera_permission_required_qrcode_scanner_rationale,
                R.string.ok,
                R.string.cancel
            ) { di, positiveButton, negativeButton, neutralButton ->
                di.dismiss()

                if (positiveButton) {
                    PermissionsHelper.requestPermission(
                        this,
                        Manifest.permission.CAMERA,
                        REQUEST_CODE_CAMERA_PERMISSION
                    )
                } else if (negativeButton) {
                    finish()
                }
            }
            return
        }

        PermissionsHelper.requestPermission(this, Manifest.permission.CAMERA, REQUEST_CODE_CAMERA_PERMISSION)
    }
}

/**
 * These look the view up again on each access. They work on any Activity but find the views only
 * once activity_qrcode_reader has been set as the content view.
 */
private val Activity.containerRoot: View get() = findViewById(R.id.containerRoot)
private val Activity.buttonClose: View get() = findViewById(R.id.buttonClose)
