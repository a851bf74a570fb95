/*
 * Builds the signature verifier with a set of trusted certification authorities that is gathered
 * once and then reused. buildVerifier asks trustAnchors for the list, which on its first call
 * joins the device's authorities with the certificates read from the assets folder and keeps the
 * result in anchors. Reading the device's authorities tries the Android CA store first and
 * otherwise falls back to the platform's default trust manager. Any asset file that cannot be read
 * is skipped, so the list can be shorter than the folder or even empty.
 */
package com.belvovio.digitaldnang.controller.extensions

import android.app.Activity
import android.content.res.AssetManager
import com.belvovio.bit4signtool.verifiers.Verifier
import com.belvovio.bit4signtool.verifiers.engine.VerifierConfiguration
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Builds the file verifier of the app: it trusts the device's certification authorities (system
 * and user-installed) plus the certificates shipped in the assets folder "trusted_certificates"
 * (DER or PEM, one per file), e.g. the qualified CAs of the EU trusted lists.
 */
object VerifierBuilder {

    private const val TRUSTED_ASSETS_FOLDER = "trusted_certificates"

    /**
     * Written only under the lock of trustAnchors; volatile makes a stored list visible to every
     * thread once it is set.
     */
    @Volatile
    private var anchors: List<X509Certificate>? = null

    @JvmStatic
    fun buildVerifier(activity: Activity): Verifier {
        val configuration = VerifierConfiguration()
        configuration.addTrustAnchors(trustAnchors(activity.assets))
        return Verifier(activity.applicationContext, configuration)
    }

    @Synchronized
    private fun trustAnchors(assets: AssetManager): List<X509Certificate> {
        // After the first call the stored list is returned, so the assets passed in later calls
        // are not read again.
        anchors?.let { return it }
        val result = mutableListOf<X509Certificate>()
        result.addAll(deviceAuthorities())
        result.addAll(assetAuthorities(assets))
        // The list is stored even when empty, so a device or assets folder with no authorities is
        // not searched again in this process.
        anchors = result
        return result
    }

    private fun deviceAuthorities(): List<X509Certificate> {
        try {
            val store = KeyStore.getInstance("AndroidCAStore")
            // The store must be loaded before its aliases can be read; it takes no stream or
            // password.
            store.load(null, null)
            val certificates = store.aliases().toList().mapNotNull { store.getCertificate(it) as? X509Certificate }
            // An empty store falls through to the trust manager below instead of returning an
            // empty list.
            if (certificates.isNotEmpty()) return certificates
        } catch (e: Exception) {
            // not on a device: use the platform trust manager below
        }
        return try {
            val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // A null KeyStore makes the factory use the platform's default trust store.
            factory.init(null as KeyStore?)
            factory.trustManagers.filterIsInstance<X509TrustManager>().flatMap { it.acceptedIssuers.toList() }
        } catch (e: Exception) {
            emptyList()
        }
    }

    private fun assetAuthorities(assets: AssetManager): List<X509Certificate> {
        val names = try {
            // list may return null for a missing folder, and that is treated as no files.
            assets.list(TRUSTED_ASSETS_FOLDER)?.toList() ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
        val factory = CertificateFactory.getInstance("X.509")
        return names.flatMap { name ->
            try {
                // generateCertificates returns every certificate in the stream, so a single file
                // can add more than one; use closes the stream even when parsing fails.
                assets.open("$TRUSTED_ASSETS_FOLDER/$name").use { input ->
                    factory.generateCertificates(input).filterIsInstance<X509Certificate>()
                }
            } catch (e: Exception) {
                emptyList()
            }
        }
    }
}
