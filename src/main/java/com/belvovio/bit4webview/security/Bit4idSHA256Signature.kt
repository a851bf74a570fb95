/*
 * Provides SHA256withRSA signing in which keys of type Bit4PrivateKey hash the data locally and
 * pass a prefixed digest to the key's own sign method. For any other key, updates and signing are
 * forwarded to the shared Signature in Bit4idSecurityProvider.signature, as verification and
 * parameter calls always are. That field must be set beforehand, or those calls have no effect and
 * verify returns false. engineInitSign chooses the route: it either stores the key with a fresh
 * buffer, or clears the key so that later calls are delegated.
 */
package com.belvovio.bit4webview.security

import com.belvovio.bit4utils.bytes.ByteArrayUtils

import java.security.MessageDigest
import java.security.PrivateKey
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException

// Custom Signature algorithm
internal class Bit4idSHA256Signature: Signature("SHA256withRSA") {
    private companion object {
        private val TAG = Bit4idSHA256Signature::class.java.name

        private val DIGEST_INFO_SHA256 = "\\x30\\x31\\x30\\x0d\\x06\\x09\\x60\\x86\\x48\\x01\\x65\\x03\\x04\\x02\\x01\\x05\\x00\\x04\\x20"
    }

    /**
     * This is non-null only while a Bit4PrivateKey is initialised, and it decides whether updates
     * are buffered or delegated.
     */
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
            // Copies indices offset through offset+len-1; for example, offset 2 and len 3 add
            // indices 2, 3 and 4.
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
            try {
                val messageDigest = MessageDigest.getInstance("SHA-256")
                // The hash covers every byte buffered since engineInitSign or the previous sign.
                val hashValue = messageDigest.digest(ByteArrayUtils.toBytes(internalBuffer))
                // Clearing lets the same instance sign a new message without re-initialising.
                internalBuffer?.clear()
                (privateKey as Bit4PrivateKey).sign(
                    ByteArrayUtils.toList(
                        ByteArrayUtils.concatenate(
                            ByteArrayUtils.fromHexString(DIGEST_INFO_SHA256), hashValue
                        )
                    ).toByteArray()
                )
            } catch (e: Exception) {
                // Any failure, whether from the digest or from the key's sign, surfaces as a
                // SignatureException that keeps only the message.
                throw SignatureException(e.message)
            }
        } else {

            Bit4idSecurityProvider.signature?.sign()
        }
    }

    override fun engineGetParameter(param: String?): Any? {
        return Bit4idSecurityProvider.signature?.getParameter(param)
    }

}
