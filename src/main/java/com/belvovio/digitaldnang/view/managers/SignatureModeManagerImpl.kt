/*
 * Picks how a signature is made: with the saved Bluetooth key through AuthenticationActivity, or
 * remotely from a one-time password generated from a stored encrypted seed. setup must run first,
 * since the activity and repository fields are lateinit and every flow reads them.
 * deviceStatusChanged stamps when the saved key was last discovered, and isBtDeviceAvailable
 * checks that stamp alongside any open reader connection. showSignatureDialog only reports the
 * user's choice and leaves the caller to start the matching flow.
 */
package com.belvovio.digitaldnang.view.managers

import android.content.Intent
import android.util.Base64

import androidx.fragment.app.Fragment

import com.belvovio.bit4idotp.OTPAlgorithm
import com.belvovio.bit4idotp.OTPData
import com.belvovio.bit4idotp.OTPError
import com.belvovio.bit4idotp.OTPGenerationListener
import com.belvovio.bit4idotp.OTPGenerator
import com.belvovio.bit4idotp.OTPGeneratorService
import com.belvovio.ble.BTReaderNG
import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.controller.manager.PreferencesManager
import com.belvovio.digitaldnang.data.profiles.repository.ProfilesRepository
import com.belvovio.digitaldnang.extensions.decrypt
import com.belvovio.digitaldnang.model.BluetoothDeviceInfo
import com.belvovio.digitaldnang.view.AuthenticationActivity
import com.belvovio.digitaldnang.view.TaskActivity

class SignatureModeManagerImpl : SignatureModeManager {
    private lateinit var baseActivity: TaskActivity
    private lateinit var profilesRepository: ProfilesRepository

    /**
     * Epoch time in seconds when the saved device was last reported as discovered; 0 means it was
     * never seen or was reported lost.
     */
    private var lastBtDeviceFound: Long = 0
    private var currentBluetoothDevice: BluetoothDeviceInfo? = null

    override fun setup(
        baseActivity: TaskActivity,
        profilesRepository: ProfilesRepository
    ) {
        this.baseActivity = baseActivity
        this.profilesRepository = profilesRepository
        currentBluetoothDevice = PreferencesManager.getCurrentDevice()
    }

    // Available if a connection is open, or if the device has a signal and was seen in the last 10 seconds
    override fun isBtDeviceAvailable(): Boolean {
        var result = false
        currentBluetoothDevice?.let {
            val now = System.currentTimeMillis() / 1000
            // Because && binds tighter than ||, either branch is enough. For example, a device
            // discovered at 100 s with a signal and checked at 109 gives 9 < 10, so true; at 110
            // it gives false. A stamp of 0 makes the gap huge, so then only a live connection
            // counts.
            result = BTReaderNG.getPendingConnection(it.name) != null &&
                    BTReaderNG.getPendingConnection(it.name).isConnected ||
                    it.rssiLevel != BluetoothDeviceInfo.RSSILevel.NONE &&
                    now - lastBtDeviceFound < 10
        }
        return result
    }

    override fun deviceStatusChanged(discovered: Boolean, deviceInfo: BluetoothDeviceInfo?) {
        currentBluetoothDevice?.let {
            // Events for other devices are ignored, and a lost event resets the stamp to 0, which
            // ends the time window at once.
            if (it == deviceInfo) {
                lastBtDeviceFound = if (discovered) {
                    System.currentTimeMillis() / 1000
                } else {
                    0
                }
            }
        }
    }

    override fun showSignatureDialog(onSelectionCompleted: (isRemoteSignature: Boolean) -> Unit) {
        var dialogTitle =
            baseActivity.getString(R.string.digitaldnkey_not_found_turned_off)
        var dialogItems = intArrayOf(
            R.string.continue_with_digitaldna_key,
            R.string.use_remote_signature,
            R.string.cancel
        )
        // With no saved key, the option to continue with the key is dropped, which leaves only
        // remote signature or cancel.
        if (!PreferencesManager.hasDevice()) {
            dialogTitle = baseActivity.getString(R.string.no_digitaldna_key_associated)
            dialogItems = intArrayOf(R.string.use_remote_signature, R.string.cancel)
        }

        baseActivity.showModalDialog(dialogTitle, dialogItems, null) { dialog, which ->
            when (which) {
                R.string.continue_with_digitaldna_key -> {
                    onSelectionCompleted(false)
                }
                R.string.use_remote_signature -> {
                    onSelectionCompleted(true)
                }
            }
            dialog.dismiss()
        }.show()
    }

    override fun startDigitalDNASignatureFlow() {
        // Clears the selected profile before the authentication screen opens. The result returns
        // with request code 130 to whichever component launched it.
        profilesRepository.setCurrent(null)
        baseActivity.requestStoragePermissions()
        val intent = Intent(baseActivity, AuthenticationActivity::class.java)
        baseActivity.startActivityForResult(
            intent,
            130
        )
    }

    override fun startDigitalDNASignatureFlow(fragment: Fragment) {
        profilesRepository.setCurrent(null)
        baseActivity.requestStoragePermissions()
        val intent = Intent(baseActivity, AuthenticationActivity::class.java)
        fragment.startActivityForResult(
            intent,
            130
        )
    }

    override fun startRemoteSignatureFlow(onAuthenticationCompleted: (OTPData) -> Unit) {
        // The stored data is decrypted into a profile whose seed is Base64 text, and that text is
        // decoded to raw key bytes.
        val encryptedSeedInBase64: String = PreferencesManager.getEncryptedDataInBase64()
        val profile = encryptedSeedInBase64.decrypt()
        val seed = Base64.decode(profile.seed, Base64.DEFAULT)
        // A 20-byte seed is an HMAC-SHA1 key, anything else is treated as SHA-256
        val algorithm = if (seed.size == 20) OTPAlgorithm.SHA1 else OTPAlgorithm.SHA256
        val generationService = OTPGeneratorService(30000, algorithm, 6, object : OTPGenerationListener {
            override fun onGenerationSuccess(generator: OTPGenerator, otpData: OTPData) {
                // Generation stops after the first result, so each call of this method delivers at
                // most one password.
                generator.stopOTPGeneration()
                onAuthenticationCompleted(otpData)
            }

            override fun onGenerationFailed(generator: OTPGenerator, otpError: OTPError) {
                // On failure only an error message is shown, and onAuthenticationCompleted is not
                // called.
                generator.stopOTPGeneration()
                baseActivity.showMessage(baseActivity.getString(R.string.error_otp), true)
            }
        })
        generationService.startOTPGeneration(seed)
    }
}
