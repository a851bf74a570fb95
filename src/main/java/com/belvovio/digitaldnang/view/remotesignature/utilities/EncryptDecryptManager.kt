package com.belvovio.digitaldnang.view.remotesignature.utilities

import com.belvovio.digitaldnang.extensions.decrypt
import com.belvovio.digitaldnang.view.remotesignature.models.SecretData

class EncryptDecryptManager {
    companion object {
        /**
         * Nothing is caught here, so anything String.decrypt (SecurityUtils.kt) throws reaches the caller.
         */
        fun decrypt(encrypted: String): SecretData {
            return encrypted.decrypt()
        }
    }
}
