/*
 * Works out which phone-lock check the device supports and runs it. That check is either a
 * biometric prompt that also accepts the device credential, or the system confirm-credential
 * screen. getLockPhoneType tells callers which path applies. Biometric outcomes go to the
 * LockPhoneAuthListener given at construction. The PIN path reports through onActivityResult of
 * the activity or fragment that started it, matched by requestCode.
 */
package com.belvovio.digitaldnang.controller.utils.lockphone

import android.app.KeyguardManager
import android.content.Context
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.belvovio.digitaldnang.view.remotesignature.utilities.DeviceSecurityLockManager
import java.util.concurrent.Executor

class LockPhoneAuthManager(val context: FragmentActivity, val lockPhoneAuthListener: LockPhoneAuthListener) {

    private lateinit var executor: Executor
    private lateinit var biometricPrompt: androidx.biometric.BiometricPrompt
    private lateinit var promptInfo: androidx.biometric.BiometricPrompt.PromptInfo

    /**
     * Biometric takes priority when both are available; NONE is returned only when there is
     * neither a biometric lock nor a device PIN.
     */
    fun getLockPhoneType(): LockPhoneTypeAvailable {
        if (!DeviceSecurityLockManager.canUseBiometricLock(context) && !DeviceSecurityLockManager.hasDeviceLockPin(context)){
            return LockPhoneTypeAvailable.NONE
        } else {
            return if(DeviceSecurityLockManager.canUseBiometricLock(context)){
                LockPhoneTypeAvailable.BIOMETRIC
            } else {
                LockPhoneTypeAvailable.PIN
            }
        }
    }

    /**
     * If the keyguard is not secure, nothing starts and no result or listener call follows. The
     * same message is used as both title and description.
     */
    fun authenticateWithLockPinPhone(activity: FragmentActivity, msgRequestAuthPin: String?,
                                     requestCode: Int) {
        val myKM = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        if (myKM.isKeyguardSecure) {
            //it means the phone is locked with a PIN, pattern or password
            val intent = myKM.createConfirmDeviceCredentialIntent(msgRequestAuthPin, msgRequestAuthPin)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Same as the activity variant, but the result comes back to the fragment's onActivityResult.
     */
    fun authenticateWithLockPinPhone(fragment: Fragment,
                                     msgRequestAuthPin: String?,
                                     requestCode: Int) {
        val myKM = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        if (myKM.isKeyguardSecure) {
            //it means the phone is locked with a PIN, pattern or password
            val intent = myKM.createConfirmDeviceCredentialIntent(msgRequestAuthPin, msgRequestAuthPin)
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * The lateinit fields are assigned on each call, so they are usable only after the first call.
     * Callbacks run on the main thread, and setDeviceCredentialAllowed lets the user fall back to
     * a PIN, pattern or password.
     */
    fun requestBiometricAuthentication(msgRequestAuthBiometric: String) {
        executor = ContextCompat.getMainExecutor(context)
        val biometricCallback = object : androidx.biometric.BiometricPrompt.AuthenticationCallback() {
            // Cancellation and lockout also arrive here and reach onError with the system message;
            // single unrecognized attempts are not forwarded.
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                lockPhoneAuthListener.onError(errString.toString())
            }

            override fun onAuthenticationSucceeded(result: androidx.biometric.BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                lockPhoneAuthListener.onSuccess()
            }
        }
        biometricPrompt = androidx.biometric.BiometricPrompt(context, executor, biometricCallback)
        promptInfo = androidx.biometric.BiometricPrompt.PromptInfo.Builder()
            .setTitle(msgRequestAuthBiometric)
            .setDeviceCredentialAllowed(true)
            .build()
        biometricPrompt.authenticate(promptInfo)
    }
}
