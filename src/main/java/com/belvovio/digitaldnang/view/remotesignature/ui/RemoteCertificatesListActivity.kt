/*
 * Shows the certificates stored in the remote-signature profile named by the username extra. It
 * lets the user reload that list from the remote identity service or remove the whole
 * remote-signature setup. A reload is allowed only after lock-screen authentication. A PIN check
 * comes back through onActivityResult, while the other paths go straight to the listener. On
 * success, the stored password is decrypted and the certificates are fetched. They are parsed as
 * X.509 and the saved profile is replaced with a new one. Removal clears the related preferences
 * and repository entry, then finishes with result code 1111.
 */
package com.belvovio.digitaldnang.view.remotesignature.ui

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.belvovio.arubaremoteidentity.ArubaIdentityManager
import com.belvovio.arubaremoteidentity.exceptions.NetworkException
import com.belvovio.arubaremoteidentity.models.IdentityModel
import com.belvovio.arubaremoteidentity.network.models.Certificate
import com.belvovio.bit4signtool.models.CryptokiCertificate
import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.controller.adapter.CertificatesAdapter
import com.belvovio.digitaldnang.controller.manager.PreferencesManager
import com.belvovio.digitaldnang.controller.utils.lockphone.LockPhoneAuthListener
import com.belvovio.digitaldnang.controller.utils.lockphone.LockPhoneAuthManager
import com.belvovio.digitaldnang.controller.utils.lockphone.LockPhoneTypeAvailable
import com.belvovio.digitaldnang.data.profiles.repository.ProfilesRepository
import com.belvovio.digitaldnang.extensions.decrypt
import com.belvovio.digitaldnang.extensions.toErrorMessage
import com.belvovio.digitaldnang.model.BaseProfile.Companion.serializeListToJson
import com.belvovio.digitaldnang.model.RemoteProfile
import com.belvovio.digitaldnang.view.CertificateDetailsActivity
import dagger.hilt.android.AndroidEntryPoint
import java.io.ByteArrayInputStream
import java.io.Serializable
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.ArrayList
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

@AndroidEntryPoint
class RemoteCertificatesListActivity : Hilt_RemoteCertificatesListActivity() {

    companion object {
        /**
         * Links the PIN confirmation launched in onButtonOk to its branch in onActivityResult.
         */
        private const val LOCK_REQUEST_CODE: Int = 2222

        /**
         * The username extra is required: onCreate reads it with `!!`, so an intent without it
         * crashes.
         */
        fun newIntent(context: Context, username: String): Intent {
            val intent = Intent(context, RemoteCertificatesListActivity::class.java)
                .putExtra("username", username)
            return intent
        }
    }

    /**
     * Set once in onCreate; every profile lookup, removal and replacement is keyed by it.
     */
    private lateinit var username: String
    private lateinit var lockPhoneAuthManager: LockPhoneAuthManager
    private val adapter: CertificatesAdapter = CertificatesAdapter()
    /**
     * A new dialog is created on each reload and dismissed by the coroutine in
     * callApiGetCertificates.
     */
    private lateinit var _pd: ProgressDialog
    @Inject
    lateinit var profilesRepository: ProfilesRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_certificate_list)

        username = intent.getStringExtra("username")!!
        findViewById<ImageView>(R.id.header_image)
            .setImageResource(R.drawable.ic_settings)
        findViewById<Button>(R.id.removeButton).visibility = View.VISIBLE
        findViewById<TextView>(R.id.device_name).text = username
        findViewById<TextView>(R.id.device_address).visibility = View.GONE
        // The list first comes from the saved profile; a reload later replaces it.
        val certificateList = PreferencesManager.getProfileByName(username).getCertificatesList()
        adapter.setCertificates(certificateList)
        adapter.setOnCertificateSelection { certificate ->
            val intent = Intent(this@RemoteCertificatesListActivity, CertificateDetailsActivity::class.java)
            // The selected certificate is sent to the details screen as a Serializable extra.
            intent.putExtra("certificate", certificate as Serializable)
            startActivity(intent)
        }
        findViewById<ListView>(R.id.ceritificates_list_view).setEmptyView(findViewById(R.id.empty_text_view))
        findViewById<ListView>(R.id.ceritificates_list_view).adapter = adapter
        // Must run in onCreate, because onButtonOk and onActivityResult both use this lateinit
        // manager.
        initLockPhoneAuthManager()
    }

    private fun initLockPhoneAuthManager() {
        // Every authentication outcome ends up here: success reloads the certificates, and any
        // error is shown as a message.
        lockPhoneAuthManager = LockPhoneAuthManager(this, object : LockPhoneAuthListener {
            override fun onSuccess() {
                reloadCertificates()
            }

            override fun onError(errorMsg: String?) {
                showMessage(errorMsg ?: getString(R.string.aruba_generic_error), true)
            }
        })
    }

    @Suppress("UNUSED_PARAMETER")
    fun onButtonOk(view: View) {
        // Branches on the device's lock type. NONE reports an error through the listener. PIN
        // launches a confirmation whose result arrives in onActivityResult. BIOMETRIC asks the
        // manager to prompt. Any other value does nothing.
        when (val lockPhoneType = lockPhoneAuthManager.getLockPhoneType()) {
            LockPhoneTypeAvailable.NONE -> {
                lockPhoneAuthManager.lockPhoneAuthListener.onError(getString(R.string.device_no_lockscreen))
            }

            LockPhoneTypeAvailable.PIN -> {
                lockPhoneAuthManager.authenticateWithLockPinPhone(
                    this,
                    getString(R.string.access_to_reload_remote_certificates),
                    Companion.LOCK_REQUEST_CODE
                )
            }

            LockPhoneTypeAvailable.BIOMETRIC -> {
                val description = getString(R.string.access_to_reload_remote_certificates)
                lockPhoneAuthManager.requestBiometricAuthentication(description)
            }

            else -> {
                // just not handled
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only the PIN request is handled. RESULT_OK counts as success; any other result, such
            // as a cancel, reports a generic error.
            Companion.LOCK_REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK)
                    lockPhoneAuthManager.lockPhoneAuthListener.onSuccess()
                else
                    lockPhoneAuthManager.lockPhoneAuthListener
                        .onError(getString(R.string.aruba_generic_error))
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun removeRemoteSignature(view: View) {
        // The dialog cannot be cancelled, so the user must answer yes or no.
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.warning)
            .setMessage(getString(R.string.alert_remove_remote_signature))
            .setCancelable(false)
            .setNegativeButton(R.string.no) { dialog, id -> dialog.dismiss() }
            .setPositiveButton(R.string.yes) { dialog, id ->
                PreferencesManager.setRemoteSignatureConfigured(false)
                // Clears the username, this username's profile and the stored encrypted data with
                // its IV. After this, the password can no longer be decrypted for a reload.
                PreferencesManager.setRemoteSignUsername(null)
                PreferencesManager.removeProfile(PreferencesManager.getProfileByName(username))
                PreferencesManager.setEncryptedDataInBase64(null)
                PreferencesManager.setCipherIvInBase64(null)
                // A failure while deleting the repository profile is swallowed, so the dialog
                // still sets the result and finishes.
                try {
                    profilesRepository.getRemoteProfile()?.let {
                        profilesRepository.delete(it)
                    }
                } catch (exception: Exception) {

                }
                setResult(1111)
                finish()
            }
        dialog.show()
    }

    private fun reloadCertificates() {
        // The dialog cannot be dismissed by the user and stays up until the coroutine dismisses
        // it.
        _pd = ProgressDialog(this)
        _pd.setCanceledOnTouchOutside(false)
        _pd.setMessage(getString(R.string.aruba_access_loading))
        _pd.setCancelable(false)
        _pd.show()
        callApiGetCertificates()
    }

    private fun callApiGetCertificates() {
        val encryptedDataInBase64: String = PreferencesManager.getEncryptedDataInBase64()
        // The password is recovered by decrypting the Base64 data saved in preferences.
        val password: String = encryptedDataInBase64.decrypt().password
        try {
            val identityModel =
                IdentityModel("", "COSIGN", "frInfocamere", username, password)
            // Runs in lifecycleScope, so the request is cancelled if the activity is destroyed.
            lifecycleScope.launch {
                try {
                    val certificatesJson = ArubaIdentityManager.getCertificates(identityModel)
                    // The response carries either an exception, which toErrorMessage maps to a
                    // string resource, or a list. A null list is treated as empty and replaces the
                    // profile with no certificates.
                    if(certificatesJson.exception != null)
                        showMessage(
                            getString(certificatesJson.exception!!.toErrorMessage()),
                            true
                        )
                    else
                        updateCertificates(certificatesJson.certificatesList ?: emptyList())
                } catch (exception: CancellationException) {
                    // Cancellation is rethrown so that it is not shown to the user as a reload
                    // failure.
                    throw exception
                } catch (exception: NetworkException) {
                    // A network failure gets the generic message; any other failure, including a
                    // certificate that fails to parse, gets the unable-to-reload message.
                    showMessage(getString(R.string.aruba_generic_error), true)
                } catch (exception: Exception) {
                    showMessage(getString(R.string.unable_to_reload_remote_certificates_message), true)
                }
                // Runs after every handled outcome. It is skipped only on cancellation, which is
                // rethrown before reaching it.
                _pd.dismiss()
            }
        } catch (exception: NetworkException) {
            // These handlers cover only failures while building the model or launching the
            // coroutine; failures inside it are handled there.
            showMessage(getString(R.string.aruba_generic_error), true)
        } catch (exception: Exception) {
            showMessage(getString(R.string.unable_to_reload_remote_certificates_message), true)
        }
    }

    /**
     * Each API certificate is decoded from Base64, parsed as X.509 and paired with its id bytes,
     * keeping the input order. For example, three entries yield three CryptokiCertificates. If any
     * entry fails to decode or parse, the method throws before the saved profile is touched.
     */
    internal fun updateCertificates(certificateList: List<Certificate>) {
        val certificates: MutableList<CryptokiCertificate> =
            ArrayList<CryptokiCertificate>()
        // One factory instance is reused for every certificate in the loop.
        val certificateFactory = CertificateFactory.getInstance("X.509")
        for (i in certificateList.indices) {
            val decodedCert =
                Base64.decode(certificateList.get(i).valueCertificate, Base64.DEFAULT)
            val cert =
                certificateFactory.generateCertificate(ByteArrayInputStream(decodedCert)) as X509Certificate
            certificates.add(
                CryptokiCertificate(
                    "", certificateList.get(i).idCertificate
                        .toByteArray(), cert
                )
            )
        }

        // The old profile is removed before the new one is added, so the fresh list replaces the
        // stored one for this username.
        PreferencesManager.removeProfile(PreferencesManager.getProfileByName(username))
        // The username serves as both the profile name and the alias.
        val profileName = username
        val alias = username
        val certificatesJson = certificates
            .serializeListToJson()
        val profile = RemoteProfile(
            profileName,
            true,
            false,
            alias,
            certificatesJson
        )
        PreferencesManager.addProfile(profile)
        // The adapter is refilled from the profile's own certificate list, so the screen shows
        // what was just stored.
        adapter.setCertificates(profile.getCertificatesList())
        adapter.notifyDataSetChanged()
    }
}
