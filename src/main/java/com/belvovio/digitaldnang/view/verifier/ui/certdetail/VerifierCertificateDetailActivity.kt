/*
 * Shows the details of one certificate node from a verification tree: subject, issuer, validity
 * dates, serial number and, when the node carries a certificate, its key usages. Callers build the
 * launch Intent with newIntent, which stores the filename and the node in the extras. onCreate
 * reads them back before any view is filled, and closes the screen with an error message when the
 * bundle or the filename is missing.
 */
package com.belvovio.digitaldnang.view.verifier.ui.certdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.LinearLayout
import android.widget.TextView
import com.belvovio.bit4signtool.extensions.formatSerialNumber
import com.belvovio.bit4signtool.models.CryptokiCertificate
import com.belvovio.bit4signtool.verifiers.extensions.getCertEndValidityDate
import com.belvovio.bit4signtool.verifiers.extensions.getCertStartValidityDate
import com.belvovio.bit4signtool.verifiers.extensions.getIssuerFullName
import com.belvovio.bit4signtool.verifiers.extensions.getSubjectFullName
import com.belvovio.bit4signtool.verifiers.nodes.XMLNode
import com.belvovio.bit4utils.extensions.formatDateTime
import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.view.verifier.ui.VerifierBaseActivity

class VerifierCertificateDetailActivity : VerifierBaseActivity() {

    private lateinit var fileName: String
    private lateinit var item: XMLNode

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verifier_detail_certificate)

        var extras: Bundle?
        try {
            extras = intent.extras
            // A missing extras bundle or filename throws at a !! and is handled below by showing
            // an error and finishing.
            item = extras!!.getSerializable(NODE_EXTRA) as XMLNode

            extras = intent.extras
            fileName = extras!!.getString(FILENAME_EXTRA)!!
        } catch (e: NullPointerException) {
            val message = getString(R.string.an_error_was_occurred_retry_later)
            showMessage(message, true)
            finish()
            // Returning right after finish keeps the loaders below from reading the unset lateinit
            // fields.
            return
        }

        configureIconHeader(R.drawable.ic_header_certificate)

        loadHeaderInfo()
        loadDetails()
    }

    private fun loadHeaderInfo() {
        findViewById<TextView>(R.id.textViewFileName).text = fileName
        findViewById<TextView>(R.id.textViewHeader).text = "${getSubjectFullName(item)} - ${getString(R.string.certificate_details)}"
    }

    private fun loadDetails() {
        findViewById<TextView>(R.id.textViewSubject).text = getSubjectFullName(item)
        findViewById<TextView>(R.id.textViewIssuer).text = getIssuerFullName(item)
        // A null date leaves the field empty rather than failing.
        findViewById<TextView>(R.id.textViewStartValidity).text = getCertStartValidityDate(item)?.formatDateTime()
        findViewById<TextView>(R.id.textViewEndValidity).text = getCertEndValidityDate(item)?.formatDateTime()
        // The serial comes from the node's "serial" text entry and is formatted; the field stays
        // blank when that entry is absent.
        findViewById<TextView>(R.id.textViewSerialNumber).text = item.textnodes["serial"]?.formatSerialNumber()

        // Both usage containers start hidden and are shown only when the certificate yields at
        // least one usage of that kind.
        findViewById<LinearLayout>(R.id.containerExtKeyUsages).visibility = GONE
        findViewById<LinearLayout>(R.id.containerKeyUsages).visibility = GONE
        item.certificate?.let {
            val cert = CryptokiCertificate(it)

            // Each usage is a string resource id shown as a dash-prefixed line, so two usages give
            // two lines joined by a newline.
            val keyUsages = cert.keyUsages.joinToString("\n") { "- " + getString(it) }
            if (keyUsages.isNotEmpty()) {
                findViewById<TextView>(R.id.textViewKeyUsages).text = keyUsages
                findViewById<LinearLayout>(R.id.containerKeyUsages).visibility = VISIBLE
            }

            val extKeyUsages = cert.extraKeyUsages.joinToString("\n") { "- " + getString(it) }
            if (extKeyUsages.isNotEmpty()) {
                findViewById<TextView>(R.id.textViewExtKeyUsages).text = extKeyUsages
                findViewById<LinearLayout>(R.id.containerExtKeyUsages).visibility = VISIBLE
            }
        }
    }

    companion object {
        /**
         * These keys are shared by newIntent and onCreate; renaming one side breaks reading the
         * extras.
         */
        private const val FILENAME_EXTRA = "_filename_extra_"
        private const val NODE_EXTRA = "_node_extra_"

        @JvmStatic
        fun newIntent(context: Context, filename: String, item: XMLNode): Intent {
            return Intent(context, VerifierCertificateDetailActivity::class.java).apply {
                putExtras(Bundle().apply {
                    putString(FILENAME_EXTRA, filename)
                    putSerializable(NODE_EXTRA, item)
                })
            }
        }
    }
}
