/*
 * Lock options reported by LockPhoneAuthManager, from most to least preferred.
 */
package com.belvovio.digitaldnang.controller.utils.lockphone

enum class LockPhoneTypeAvailable {
    BIOMETRIC, PIN, NONE
}
