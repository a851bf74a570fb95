/*
 * Receives the outcome of a biometric or device-credential prompt.
 */
package com.belvovio.digitaldnang.controller.utils.lockphone

interface LockPhoneAuthListener {
    fun onSuccess()
    fun onError(errorMsg: String? = null)
}
