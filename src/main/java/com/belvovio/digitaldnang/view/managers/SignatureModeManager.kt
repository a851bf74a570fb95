/*
 * Declares the contract for choosing between signing with a paired Bluetooth key and remote
 * one-time-password signing, with the key's availability tracked from discovery events. setup must
 * run before the other calls.
 */
package com.belvovio.digitaldnang.view.managers

import androidx.fragment.app.Fragment

import com.belvovio.bit4idotp.OTPData
import com.belvovio.digitaldnang.data.profiles.repository.ProfilesRepository
import com.belvovio.digitaldnang.model.BluetoothDeviceInfo
import com.belvovio.digitaldnang.view.TaskActivity

interface SignatureModeManager {
    fun setup(baseActivity: TaskActivity, profilesRepository: ProfilesRepository)

    fun isBtDeviceAvailable(): Boolean

    fun deviceStatusChanged(discovered: Boolean, deviceInfo: BluetoothDeviceInfo?)

    fun showSignatureDialog(onSelectionCompleted: (isRemoteSignature: Boolean) -> Unit)

    fun startDigitalDNASignatureFlow()

    fun startDigitalDNASignatureFlow(fragment: Fragment)

    fun startRemoteSignatureFlow(onAuthenticationCompleted: (OTPData) -> Unit)
}
