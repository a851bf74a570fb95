/*
 * Configures remote signing in two stages. The scan button checks that both credential fields are
 * filled, shows a blocking progress dialog and fetches the user's certificates through
 * ArubaIdentityManager. On success it keeps the list and opens the QR reader for a result. The
 * seed that comes back is validated and encrypted together with the password. Each certificate is
 * turned into an X509Certificate inside a CryptokiCertificate and stored in a new RemoteProfile.
 * The configuration is then flagged as done and the success screen opens. The fields written in
 * the first stage are the only link to the second, so they must be set before the reader returns.
 */
package com.belvovio.digitaldnang.view.remotesignature.ui

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.widget.Button
import androidx.lifecycle.lifecycleScope
import com.belvovio.arubaremoteidentity.ArubaIdentityManager
import com.belvovio.arubaremoteidentity.exceptions.ArubaSignServiceException
import com.belvovio.arubaremoteidentity.exceptions.NetworkException
import com.belvovio.arubaremoteidentity.models.IdentityModel
import com.belvovio.arubaremoteidentity.network.models.Certificate
import com.belvovio.bit4signtool.models.CryptokiCertificate
import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.controller.manager.PreferencesManager
import com.belvovio.digitaldnang.extensions.encrypt
import com.belvovio.digitaldnang.extensions.toErrorMessage
import com.belvovio.digitaldnang.model.BaseProfile.Companion.serializeListToJson
import com.belvovio.digitaldnang.model.RemoteProfile
import com.belvovio.digitaldnang.view.TaskActivity
import com.belvovio.digitaldnang.view.remotesignature.models.SecretData
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.launch
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.net.SocketTimeoutException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

class ConfigureRemoteSignatureActivity : TaskActivity() {

    /**
     * Created again on each valid click. The finally block of callApiGetCertificates dismisses it,
     * so it must be initialised before that call runs.
     */
    lateinit var _pd: ProgressDialog
    /**
     * Matched in onActivityResult to tell the QR reader's result apart from others.
     */
    val REQUEST_CODE_GET_SEED = 10001
    /**
     * username and password are written by callApiGetCertificates and read again in
     * onActivityResult to build the profile and the secret.
     */
    var username = ""
    private var password = ""
    /**
     * Starts empty and is replaced only after a successful certificate fetch.
     */
    var certificateList: List<Certificate> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_configure_remote_signature)

        findViewById<Button>(R.id.buttonScanQrCode).setOnClickListener {
            // This tests the untrimmed text, so a field holding only spaces passes here but
            // becomes empty after the trim in callApiGetCertificates.
            if (findViewById<TextInputLayout>(R.id.editTextUsername).editText?.text.toString().isNotEmpty()) {
                if (findViewById<TextInputLayout>(R.id.editTextPassword).editText?.text.toString().isNotEmpty()) {
                    // The dialog is not cancelable, so the user cannot dismiss it while the
                    // request is running.
                    _pd = ProgressDialog(this)
                    _pd.setCanceledOnTouchOutside(false)
                    _pd.setMessage(getString(R.string.aruba_access_loading))
                    _pd.setCancelable(false)
                    _pd.show()
                    callApiGetCertificates()
                    return@setOnClickListener
                }
            }

            // Reached when either field is empty, because a successful path returns early.
            showMessage(getString(R.string.aruba_fill_credentials), true)
        }
    }

    private fun callApiGetCertificates() {
        username =
            findViewById<TextInputLayout>(R.id.editTextUsername).editText?.text.toString().trim()
        password =
            findViewById<TextInputLayout>(R.id.editTextPassword).editText?.text.toString().trim()

        // Apart from the two credentials, every argument is a fixed value.
        val model = IdentityModel(
            "",
            "COSIGN",
            "frInfocamere",
            username,
            password
        )

        lifecycleScope.launch {
            try {
                val result = ArubaIdentityManager.getCertificates(model)

                // Service failures come back inside the result rather than being thrown. Only
                // GENERIC_ERROR gets the authentication message, and every other code is mapped
                // through toErrorMessage.
                if (result.exception != null) {
                    when {
                        result.exception?.errorCode == ArubaSignServiceException.ErrorCode.GENERIC_ERROR -> {
                            showMessage(
                                getString(R.string.generic_authentication_failed_message),
                                true
                            )
                        }

                        else -> {
                            // exception is non-null here because of the check above.
                            showMessage(getString(result.exception!!.toErrorMessage()), true)
                        }

                    }
                } else {
                    // A null list becomes empty, so the later loop adds no certificates and the
                    // profile is saved with an empty list.
                    certificateList = result.certificatesList ?: emptyList()

                    // The seed comes back through onActivityResult under REQUEST_CODE_GET_SEED.
                    startActivityForResult(
                        RemoteSignQRCodeReaderActivity.newIntent(
                            this@ConfigureRemoteSignatureActivity,
                            username
                        ), REQUEST_CODE_GET_SEED
                    )
                }
            } catch (ex: NetworkException) {
                // NetworkException is caught before the general Exception, so it gets its own
                // message. Timeouts and any other exception share the connection error message.
                showMessage(getString(R.string.aruba_generic_error), true)
            } catch (ex: SocketTimeoutException) {
                showMessage(getString(R.string.network_connection_error), true)
            } catch (ex: Exception) {
                showMessage(getString(R.string.network_connection_error), true)
            } finally {
                // Runs on every outcome, including coroutine cancellation when lifecycleScope
                // ends.
                _pd.dismiss()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        // Other request codes and cancelled results do nothing beyond the super call.
        if (requestCode == REQUEST_CODE_GET_SEED && resultCode == Activity.RESULT_OK) {
            // A missing seed extra falls through to the run block below.
            data?.getStringExtra("seed")?.let { seed ->
                if (isSeedValid(seed)) {

                    // The seed and the password are encrypted together as one SecretData before
                    // being stored.
                    PreferencesManager.setEncryptedDataInBase64(
                        (
                            SecretData(
                                seed = seed,
                                password = password
                            )
                        ).encrypt()
                    )

                    val cryptokiCertificates = mutableListOf<CryptokiCertificate>()

                    // One factory is reused for every certificate in the list.
                    val certificateFactory = CertificateFactory.getInstance("X.509")
                    for (i in certificateList.indices) {
                        val decodedBytes =
                            Base64.decode(certificateList[i].valueCertificate, Base64.DEFAULT)
                        val inputStream: InputStream? = ByteArrayInputStream(decodedBytes)
                        val certificate = certificateFactory.generateCertificate(
                            inputStream
                        ) as X509Certificate
                        // The string id is turned into bytes with toByteArray, which uses UTF-8.
                        val certificateId = certificateList[i].idCertificate.toByteArray()

                        cryptokiCertificates.add(
                            CryptokiCertificate(
                                "",
                                certificateId,
                                certificate
                            )
                        )
                    }
                    // The profile carries the certificate list serialised to JSON.
                    PreferencesManager.addProfile(
                        RemoteProfile(
                            username,
                            true,
                            false ,
                            username,
                            jsonObjectCertificates = cryptokiCertificates.serializeListToJson()
                        )
                    )
                    // These two are written only after the profile has been added.
                    PreferencesManager.setRemoteSignUsername(username)
                    PreferencesManager.setRemoteSignatureConfigured(true)
                } else {
                    showMessage(getString(R.string.aruba_generic_error), true)
                    // Returning skips the success screen and finish, so the activity stays open
                    // for another attempt.
                    return
                }
            } ?: run {
                showMessage(getString(R.string.aruba_generic_error), true)
                return
            }

            // The success screen opens, and RESULT_OK tells the caller before this activity
            // closes.
            startActivity(ConfigureRemoteSignatureSuccessActivity.newIntent(this@ConfigureRemoteSignatureActivity))
            setResult(Activity.RESULT_OK)
            finish()
        }
    }


    // A valid seed is Base64 that decodes to exactly 20 bytes
    private fun isSeedValid(seed: String?): Boolean {
        return try {
            // Malformed input makes decode throw, and the catch turns that into false.
            val decodedSeed = Base64.decode(seed, Base64.NO_WRAP)
            // For example, 20 bytes encode to 28 Base64 characters ending in one "=" pad, while 24
            // characters decode to only 18 bytes and fail.
            decodedSeed.size == 20
        } catch (ex: Exception) {
            false
        }
    }

}
