/*
 * Base for profile types that hold a label, a name, a current flag, a list of CryptokiCertificate
 * objects and a JSONObject form of those certificates. Subclasses supply getCertificatesList. The
 * two getters scan the certificates property for the first certificate flagged for signing or for
 * client authentication. The companion turns certificates into Base64 strings of Java
 * serialization and back, and packs a list into a JSON array under one key.
 */
package com.belvovio.digitaldnang.model

import android.util.Base64
import com.belvovio.bit4signtool.models.CryptokiCertificate
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInput
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

abstract class BaseProfile @JvmOverloads constructor(
    @Transient open var label: String? = null,
    @Transient open var name: String? = null,
    @Transient open var isCurrent: Boolean = false,
    @Transient open var jsonObjectCertificates: JSONObject = JSONObject(),
    @Transient open var certificates: MutableList<CryptokiCertificate>? = ArrayList()
) {

    /**
     * Implemented by subclasses. The getters below read the certificates property directly and do
     * not call this method.
     */
    abstract fun getCertificatesList(): List<CryptokiCertificate>?

    val firstSignCertificate: CryptokiCertificate?
        get() {
            var toReturn: CryptokiCertificate? = null
            // The property is copied to a local because an open var cannot be smart-cast to
            // non-null between the check and the loop.
            val certificates = certificates
            if (certificates != null) {
                // The loop stops at the first match, so list order decides which certificate is
                // returned. A null list or no match returns null.
                for (certificate in certificates) {
                    if (certificate.isForDigitalSignature) {
                        toReturn = certificate
                        break
                    }
                }
            }

            return toReturn
        }

    val firstAuthCertificate: CryptokiCertificate?
        get() {
            var toReturn: CryptokiCertificate? = null
            val certificates = certificates
            if (certificates != null) {
                // Same scan as above, but it checks the client-authentication flag instead of the
                // signing flag.
                for (certificate in certificates) {
                    if (certificate.isForClientAuthentication) {
                        toReturn = certificate
                        break
                    }
                }
            }

            return toReturn
        }

    fun isBluetoothDeviceProfile(): Boolean {
        return this is BluetoothDeviceProfile
    }

    fun isRemoteProfile(): Boolean {
        return this is RemoteProfile
    }

    companion object {

        const val JSON_CERTIFICATES = "certificates"

        // Wraps the Base64-serialized certificates in a JSON array under JSON_CERTIFICATES
        fun List<CryptokiCertificate>.serializeListToJson(): JSONObject {
            return JSONObject().apply {
                val certificatesArray = JSONArray()
                // Each certificate is serialized in list order. An empty list gives an empty array
                // that is still stored under the key.
                forEach { cert ->
                    certificatesArray.put(serializeObject(cert))
                }
                put(JSON_CERTIFICATES, certificatesArray)
            }
        }

        @Throws(IOException::class)
        protected fun serializeObject(objectToSerialize: Any): String {
            val byteArrayOutputStream = ByteArrayOutputStream()
            try {
                val out = ObjectOutputStream(byteArrayOutputStream)
                out.writeObject(objectToSerialize)
                out.flush()
                val dataSerialized = byteArrayOutputStream.toByteArray()

                return Base64.encodeToString(dataSerialized, Base64.DEFAULT)
            } finally {
                byteArrayOutputStream.close()
            }
        }

        @JvmStatic
        @Throws(IOException::class, ClassNotFoundException::class)
        protected fun deserializeObject(base64EncodedObject: String): Any? {
            // Reverses serializeObject by decoding Base64 back to bytes and then calling
            // readObject; callers must cast the result. It throws ClassNotFoundException if the
            // stored class cannot be loaded.
            val dataDeserialized = Base64.decode(base64EncodedObject, Base64.DEFAULT)
            val byteArrayInputStream = ByteArrayInputStream(dataDeserialized)
            var input: ObjectInput? = null
            try {
                input = ObjectInputStream(byteArrayInputStream)
                return input.readObject()
            } finally {
                // input is still null if the ObjectInputStream constructor throws on a bad stream
                // header, hence the null check before closing.
                input?.close()
            }
        }
    }

}
