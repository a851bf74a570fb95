/*
 * Lets an activity ask the user to confirm their identity with the device's own lock before going
 * on. setupLockPhoneAuthManager must run first: the manager is lateinit, and both check methods
 * read it, so calling a check earlier throws UninitializedPropertyAccessException. Each check asks
 * the manager which lock type the device has and picks a path. With no lock it reports an error to
 * the listener, with a PIN it starts device credential confirmation, and with biometrics it starts
 * a biometric prompt.
 */
package com.belvovio.digitaldnang.view

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.controller.utils.lockphone.LockPhoneAuthListener
import com.belvovio.digitaldnang.controller.utils.lockphone.LockPhoneAuthManager
import com.belvovio.digitaldnang.controller.utils.lockphone.LockPhoneTypeAvailable

open class BiometricAuthBaseActivity : TaskActivity() {

    private lateinit var lockPhoneAuthManager: LockPhoneAuthManager

    fun setupLockPhoneAuthManager(listener: LockPhoneAuthListener) {
        lockPhoneAuthManager = LockPhoneAuthManager(this, listener)
    }

    @JvmOverloads
    fun checkLockPhoneAuthentication(activity: FragmentActivity, @StringRes resMsg: Int = R.string.request_access_for_otp) {
        when (lockPhoneAuthManager.getLockPhoneType()) {
            // Nothing is launched here; the listener's onError gets a localized message saying the
            // device has no lock screen.
            LockPhoneTypeAvailable.NONE -> lockPhoneAuthManager.lockPhoneAuthListener.onError(getString(R.string.device_no_lockscreen))
            LockPhoneTypeAvailable.PIN -> lockPhoneAuthManager.authenticateWithLockPinPhone(
                activity,
                getString(resMsg),
                // request code of the device credential confirmation
                2222
            )
            // Only the message is passed here; the activity argument is used only on the PIN path.
            LockPhoneTypeAvailable.BIOMETRIC -> lockPhoneAuthManager.requestBiometricAuthentication(getString(resMsg))
        }
    }

    /**
     * Works like the activity overload, except that the PIN path is started from the given
     * fragment.
     */
    @JvmOverloads
    fun checkLockPhoneAuthentication(fragment: Fragment, @StringRes resMsg: Int = R.string.request_access_for_otp) {
        when (lockPhoneAuthManager.getLockPhoneType()) {
            LockPhoneTypeAvailable.NONE -> lockPhoneAuthManager.lockPhoneAuthListener.onError(getString(R.string.device_no_lockscreen))
            LockPhoneTypeAvailable.PIN -> lockPhoneAuthManager.authenticateWithLockPinPhone(
                fragment,
                getString(resMsg),
                // request code of the device credential confirmation
                2222
            )
            LockPhoneTypeAvailable.BIOMETRIC -> lockPhoneAuthManager.requestBiometricAuthentication(getString(resMsg))
        }
    }
}
