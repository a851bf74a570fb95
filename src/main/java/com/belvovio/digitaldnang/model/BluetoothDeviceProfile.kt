/*
 * Holds one Bluetooth device's address, signal strength, keys, minor and major values, and its
 * certificates stored as JSON. getCertificatesList turns the JSON "certificates" array into
 * CryptokiCertificate objects and caches them in certificates, so later calls return that same
 * list. Two profiles are equal when name and address match, and rssiLevel sorts the raw rssi into
 * four bands.
 */
package com.belvovio.digitaldnang.model

import com.belvovio.bit4signtool.models.CryptokiCertificate
import com.google.gson.annotations.SerializedName

import java.io.Serializable

import org.json.JSONObject

data class BluetoothDeviceProfile(
        @SerializedName("bluetooth")
        override var name:String? = null,
        var address: String, var rssi: Int = 0, var isPairing: Boolean = false,
        var bleKey: ByteArray? = null, var connectionKey: ByteArray? = null,
        var minor:Int? = null, var major: Int? = null,
        override var isCurrent: Boolean = false,
        override var label: String? = name,
        override var jsonObjectCertificates: JSONObject,
        override var certificates: MutableList<CryptokiCertificate>? = mutableListOf()
): BaseProfile(), Serializable {
    companion object {
        private const val SIGNAL_STRENGTH_1 = -75
        private const val SIGNAL_STRENGTH_2 = -85
        private const val SIGNAL_STRENGTH_3 = -90
    }

    override fun getCertificatesList(): MutableList<CryptokiCertificate> {
        // The list is filled only when it exists and is empty; a null list yields -1 here, so the
        // fill is skipped.
        if(certificates?.size?:-1 == 0) {
            val certificatesJSON = jsonObjectCertificates.getJSONArray("certificates")
            for(i in 0 until certificatesJSON.length()) {
                val certificate = certificatesJSON.get(i) as String
                val cryptokiCertificate: CryptokiCertificate? = deserializeObject(certificate) as CryptokiCertificate
                cryptokiCertificate?.let {
                    certificates?.add(it)
                }
            }
        }
        return certificates!!
    }

    override fun equals(other: Any?): Boolean {
        return (other is BluetoothDeviceProfile) && name == other.name && address == other.address
    }

    override fun hashCode(): Int {
        // Adds the hashes of the two fields that equals compares, using 0 for a null name, so
        // equal profiles hash alike.
        return (name?.hashCode() ?: 0) + address.hashCode()
    }

    val rssiLevel: RSSILevel
        get() = when {
            // Bands are tested from strongest down: rssi -80 fails -75 <= rssi but meets -85 <=
            // -80 < -75, giving MEDIUM, and anything below -90 gives NONE.
            SIGNAL_STRENGTH_1 <= rssi -> RSSILevel.HIGH
            SIGNAL_STRENGTH_2 <= rssi && rssi < SIGNAL_STRENGTH_1 -> RSSILevel.MEDIUM
            SIGNAL_STRENGTH_3 <= rssi && rssi < SIGNAL_STRENGTH_2 -> RSSILevel.LOW
            else -> RSSILevel.NONE
        }

    enum class RSSILevel {
        NONE,
        LOW,
        MEDIUM,
        HIGH
    }
}
