/*
 * Describes an RSA private key whose secret material stays unreachable: only its modulus and an
 * identifier are exposed, and subclasses perform signing.
 */
package com.belvovio.bit4webview.security

import java.math.BigInteger
import java.security.interfaces.RSAPrivateKey

abstract class Bit4PrivateKey(
   private val modulus: BigInteger,
   val ckaId : ByteArray
) : RSAPrivateKey {

    override fun getPrivateExponent(): BigInteger {
        // The private exponent is not exposed; zero is returned
        return BigInteger.valueOf(0L)
   }
   override fun getModulus(): BigInteger {
       return modulus
   }
    override fun getAlgorithm(): String{
        return "RSA"
    }
    /**
     * Callers get null here and from getFormat, because no encoded form exists.
     */
    override fun getEncoded(): ByteArray? {
       return null
    }
    override fun getFormat(): String? {
        return null
    }

    @Throws(Exception::class)
    abstract fun sign(plainText: ByteArray): ByteArray?

}
