/*
 * Provides NONEwithRSA signing: with a Bit4PrivateKey, the bytes fed through update are buffered
 * unchanged and handed to the key's sign method without any hashing. Any other key, along with all
 * verification and parameter calls, is forwarded to Bit4idSecurityProvider.signature, so that
 * field must be set first. The route is fixed in engineInitSign by whether privateKey is stored.
 */
package com.belvovio.bit4webview.security

import java.security.PrivateKey
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException

internal class Bit4idSignature : Signature("NONEwithRSA") {

    private var privateKey: PrivateKey? = null
    private var internalBuffer: ArrayList<Byte>? = null

    override fun engineInitVerify(publicKey: PublicKey?) {
        Bit4idSecurityProvider.signature?.initVerify(publicKey)
    }

    override fun engineInitSign(privateKey: PrivateKey?) {
        if (privateKey is Bit4PrivateKey) {
            this.privateKey = privateKey
            internalBuffer = ArrayList()
        } else {
            this.privateKey = null
            Bit4idSecurityProvider.signature?.initSign(privateKey)
        }
    }

    override fun engineSetParameter(param: String?, value: Any?) {
        Bit4idSecurityProvider.signature?.setParameter(param, value)
    }

    override fun engineUpdate(b: Byte) {
        // Buffer the byte when signing with a Bit4PrivateKey, otherwise delegate
        if (privateKey == null || internalBuffer?.add(b) == null) {
            Bit4idSecurityProvider.signature?.update(b)
        }
    }

    override fun engineUpdate(b: ByteArray?, offset: Int, len: Int) {
        if (privateKey != null) {
            // For example, offset 2 and len 3 append indices 2, 3 and 4 to the buffer.
            for (i in offset until len + offset) {
                internalBuffer?.add(b!![i])
            }
        } else {
            Bit4idSecurityProvider.signature?.update(b, offset, len)
        }
    }

    override fun engineVerify(sigBytes: ByteArray?): Boolean {
        return Bit4idSecurityProvider.signature?.verify(sigBytes) == true
    }

    override fun engineSign(): ByteArray? {
        return if (privateKey != null) {
            // The buffer is copied before it is cleared, so the key receives the whole message and
            // the instance is ready for the next one.
            try {
                (privateKey as Bit4PrivateKey).sign(internalBuffer!!.toByteArray().also { internalBuffer!!.clear() })
            } catch (e: Exception) {
                // If a key's sign returns null without throwing, the result falls back to the
                // delegate's sign.
                throw SignatureException(e.message)
            } ?: Bit4idSecurityProvider.signature?.sign()
        } else {
            Bit4idSecurityProvider.signature?.sign()
        }
    }

    override fun engineGetParameter(param: String?): Any? {
        return Bit4idSecurityProvider.signature?.getParameter(param)
    }
}
