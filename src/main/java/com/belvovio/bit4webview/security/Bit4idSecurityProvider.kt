/*
 * Registers a provider that maps NONEwithRSA and SHA256withRSA to classes in this package. Its
 * companion holds the Signature to which those classes forward work for other keys.
 */
package com.belvovio.bit4webview.security

import java.security.Provider
import java.security.Signature

internal class Bit4idSecurityProvider : Provider(
   "Bit4idSecurityProvider", 1.0, "Bit4id\'s smartcard-backend security provider"
) {
    companion object {
        @JvmStatic
        var signature: Signature? = null
    }

    init {
        val packageName = javaClass.`package`!!.name
        put("Signature.NONEwithRSA", "${packageName}.Bit4idSignature")
        put("Signature.SHA256withRSA", "${packageName}.Bit4idSHA256Signature")
    }
}
