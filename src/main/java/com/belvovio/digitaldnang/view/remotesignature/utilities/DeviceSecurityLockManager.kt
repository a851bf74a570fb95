/*
 * Answers static questions about device protection: why fingerprint login is or isn't usable,
 * whether androidx biometrics report success, and whether a screen lock is set. Each check reads a
 * system service or secure setting at call time, so nothing is cached and calls can come in any
 * order.
 */
package com.belvovio.digitaldnang.view.remotesignature.utilities

import android.Manifest
import android.annotation.TargetApi
import android.app.KeyguardManager
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.provider.Settings

import androidx.biometric.BiometricManager
import androidx.core.app.ActivityCompat

class DeviceSecurityLockManager {

    companion object {
        /**
         * Checks run in order and the first failure names the status: below M gives NOT_SUPPORTED,
         * then a missing USE_FINGERPRINT grant, then no hardware, then nothing enrolled; a device
         * with a sensor but no enrolled finger yields NOT_ENROLLED.
         */
        fun getFingerprintStatus(context: Context): FINGERPRINT_STATUS {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.USE_FINGERPRINT,
                    )
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    val fingerprintManager = context.getSystemService(
                        Context.FINGERPRINT_SERVICE,
                    ) as FingerprintManager
                    when {
                        !fingerprintManager.isHardwareDetected -> FINGERPRINT_STATUS.NOT_DETECTED
                        !fingerprintManager.hasEnrolledFingerprints() -> FINGERPRINT_STATUS.NOT_ENROLLED
                        else -> FINGERPRINT_STATUS.CAN_USE
                    }
                } else {
                    FINGERPRINT_STATUS.PERMISSION_DENIED
                }
            } else {
                FINGERPRINT_STATUS.NOT_SUPPORTED
            }
        }

        fun canUseBiometricLock(context: Context): Boolean {
            val biometricManager = BiometricManager.from(context)
            // Any code other than BIOMETRIC_SUCCESS, such as no hardware or nothing enrolled,
            // becomes false.
            return when (biometricManager.canAuthenticate()) {
                BiometricManager.BIOMETRIC_SUCCESS -> true
                else -> false
            }
        }

        fun hasDeviceLockPin(context: Context): Boolean {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                isDeviceLocked(context)
            } else {
                // Below M, an enabled lock pattern in secure settings counts; otherwise the
                // keyguard must report itself secure.
                isPatternSet(context) || isPassOrPinSet(context)
            }
        }

        enum class FINGERPRINT_STATUS {
            NOT_SUPPORTED,
            PERMISSION_DENIED,
            NOT_DETECTED,
            NOT_ENROLLED,
            CAN_USE,
            UNKNOWN
        }

        private fun isPatternSet(context: Context): Boolean {
            val cr = context.contentResolver
            return try {
                Settings.Secure.getInt(
                    cr,
                    Settings.Secure.LOCK_PATTERN_ENABLED,
                ) == 1
            } catch (ignored: Settings.SettingNotFoundException) {
                false
            }
        }

        private fun isPassOrPinSet(context: Context): Boolean {
            val keyguardManager =
                context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            return keyguardManager.isKeyguardSecure
        }

        /**
         * Reached only from hasDeviceLockPin on M or later, matching the TargetApi level that
         * isDeviceSecure needs.
         */
        @TargetApi(Build.VERSION_CODES.M)
        private fun isDeviceLocked(context: Context) =
            (context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isDeviceSecure
    }

}
