/*
 * Builds a signature-verification report inside a LinearLayout. Each render method creates a
 * TextView or an empty spacer View from the XMLNode's data and appends it to the end of the
 * layout, so rows appear in the order a subclass calls the methods. The shared helpers cover
 * certificate trust, verification time, revocation status, the hash algorithm and a fixed list of
 * compliance error codes. Subclasses supply build() and the three compliance rows that
 * renderDeterminaCompliantSection chooses between. Some text comes from string resources looked up
 * by name at run time, and the optional showMessage callback is kept for subclasses.
 */
package com.belvovio.digitaldnang.view.verifier.ui.textbuilders

import android.content.Context
import android.graphics.Typeface
import android.text.util.Linkify
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.belvovio.bit4signtool.verifiers.extensions.SignatureUtils
import com.belvovio.bit4signtool.verifiers.extensions.XMLNodeListUtils
import com.belvovio.bit4signtool.verifiers.nodes.XMLNode
import com.belvovio.bit4utils.extensions.DateTimeUtils
import com.belvovio.bit4utils.extensions.toHtmlSpan
import com.belvovio.digitaldnang.R

import java.util.Locale

abstract class TextBuilder(
    internal val linearLayout: LinearLayout,
    internal val context: Context,
    internal val node: XMLNode,
    internal val showMessage: ((message: String) -> Unit)? = null
) {

    /**
     * Adds an empty, full-width View 48 pixels high as a vertical gap between groups of rows.
     * LayoutParams takes pixels, so the visible gap shrinks on denser screens.
     */
    fun renderRowSpace() {
        View(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                48
            )
        }.also {
            linearLayout.addView(it)
        }
    }

    /**
     * Shows the reliable text in the success color when XMLNodeListUtils reports the certificate
     * as trusted. Otherwise it shows the not-reliable text in the error color, with a spacer above
     * and below the row.
     */
    protected fun renderCertificateReliability() {
        renderRowSpace()
        TextView(context).apply {
            if (XMLNodeListUtils.isCertificateTrusted(node)) {
                text = context.getString(R.string.certificate_is_reliable)
                setTextColor(ContextCompat.getColor(context, R.color.verifier_success))
            } else {
                text = context.getString(R.string.certificate_is_not_reliable)
                setTextColor(ContextCompat.getColor(context, R.color.verifier_error))
            }
            typeface = Typeface.DEFAULT_BOLD
        }.also {
            linearLayout.addView(it)
        }
        renderRowSpace()
    }

    /**
     * Adds a row only when the verificationTime text node exists and SignatureUtils.extractDate
     * can parse it. The date and time are formatted separately, filled into the resource string
     * and rendered as HTML.
     */
    protected fun renderSignatureVerifyDateTime() {
        node.textnodes["verificationTime"]?.let {
            TextView(context).apply {
                val date = SignatureUtils.extractDate(it)
                if (date != null) {
                    val formattedDate = DateTimeUtils.formatDate(date)
                    val formattedTime = DateTimeUtils.formatTime(date)
                    val message = context.getString(R.string.cert_verified_on_datetime)
                        .format(formattedDate, formattedTime)
                    text = message.toHtmlSpan()
                    // The view is added inside the date check, so a missing or unparsable date
                    // leaves the layout unchanged.
                    linearLayout.addView(this)
                }
            }
        }
    }

    /**
     * Lowercases the name, then looks up a string resource in this app's package; for example
     * "revocation_info_REVOCATION_STATUS_GOOD" becomes revocation_info_revocation_status_good.
     * Returns 0 when no resource has that name.
     */
    private fun getStringResourceId(identifier: String): Int {
        return context.resources.getIdentifier(
            identifier.lowercase(Locale.getDefault()),
            "string",
            context.packageName
        )
    }

    /**
     * Only a legalReference of exactly "1" yields a leading space plus the reference text; null or
     * any other value yields an empty string.
     */
    private fun getDeterminaSuffix(legalReference: String?): String {
        return if (legalReference == "1")
            " ${context.getString(R.string.with_reference_to_determination_1892017)}" else ""
    }

    /**
     * Adds one row and returns true when the code appears in the node's detailed error list.
     * Returns false when the list is null or does not contain the code.
     */
    private fun renderDeterminaError(error: String): Boolean {

        node.detailedErrors.errors?.let {
            if (error in it) {

                // For example, ERROR_CERT_KEY_USAGE looks up
                // determina1892017_error_cert_key_usage.
                val textId = getStringResourceId(
                    "determina1892017_${error.lowercase(Locale.getDefault())}"
                )
                val stringResult =
                    if (textId == 0)
                        // With no matching resource, the raw error code is shown, so the error is
                        // still visible.
                        error
                    else
                        context.getString(textId).format(
                            getDeterminaSuffix(node.legalReference)
                        )

                TextView(context).apply {
                    text = stringResult
                }.also {
                    linearLayout.addView(it)
                }
                return true
            }
        }
        return false
    }


    /**
     * Rows follow this fixed list, not the order of errors in the node, and codes outside the list
     * are never shown. Each listed code yields at most one row, even if it repeats in the node.
     */
    protected fun renderDeterminaErrors() {
        renderDeterminaError("ERROR_CERT_KEY_USAGE")
        renderDeterminaError("ERROR_CERT_CRITICAL_KEY_USAGE")
        renderDeterminaError("ERROR_CERT_REPUDIATION")
        renderDeterminaError("ERROR_CERT_EXCLUSIVE_REPUDIATION")
        renderDeterminaError("ERROR_CERT_KEYLEN_2048")
        renderDeterminaError("ERROR_CERT_KEY_IDENTIFIER")
        renderDeterminaError("ERROR_CERT_AUTH_KEY_IDENTIFIER_CRITICAL")
        renderDeterminaError("ERROR_SIGNED_ATTRIBUTE_MD")
        renderDeterminaError("ERROR_SIGNED_ATTRIBUTE_SC")
        renderDeterminaError("ERROR_SIGNED_ATTRIBUTE_CT")
        renderDeterminaError("ERROR_CERT_AUTHINFOACCESS")
        renderDeterminaError("ERROR_CERT_AGIDPOLICY")
        renderDeterminaError("ERROR_CERT_SUBJECTDN")
        renderDeterminaError("ERROR_CERT_DIGITALSIG")

        renderDeterminaError("ERROR_CERT_EXTKEY_USAGE")
        renderDeterminaError("ERROR_CERT_CRITICAL_EXTKEY_USAGE")
        renderDeterminaError("ERROR_CERT_TIMESTAMPING")
        renderDeterminaError("ERROR_CERT_EXCLUSIVE_TIMESTAMPING")
        renderDeterminaError("ERROR_CERT_ISSUERDN")
        renderDeterminaError("ERROR_CERT_QC_STATEMENTS")

        // render further row separator
        renderRowSpace()
    }

    /**
     * Adds a row only when both the source and URL text nodes are present. Linkify turns the URL
     * into a tappable link.
     */
    private fun renderRevocationInfo() {
        node.textnodes["revocationStatusSource"]?.let { responseType ->
            node.textnodes["revocationStatusUrl"]?.let { url ->
                renderRowSpace()
                TextView(context).apply {
                    text = context.getString(R.string.verification_response)
                        .format(responseType, url).toHtmlSpan()
                    Linkify.addLinks(this, Linkify.WEB_URLS)
                }.also {
                    linearLayout.addView(it)
                }
            }
        }
    }

    /**
     * Always adds one bold status row. When XMLNodeListUtils returns status info, the first value
     * and the localized text for the second fill the message; the row uses the success color only
     * for REVOCATION_STATUS_GOOD and the error color for any other status. Without status info, a
     * warning-colored not-present message is shown. The source/URL row follows.
     */
    protected fun renderRevocationStatusInfo() {
        TextView(context).apply {
            val certificateRevocationStatusInfo =
                XMLNodeListUtils.getCertificateRevocationStatusInfo(node)
            if (certificateRevocationStatusInfo != null) {
                val message = context.getString(
                    R.string.revocation_info_message
                ).format(
                    certificateRevocationStatusInfo.first,
                    context.getString(
                        getStringResourceId(
                            "revocation_info_" + certificateRevocationStatusInfo.second
                        )
                    )
                )
                text = message
                val color = if (certificateRevocationStatusInfo.second == "REVOCATION_STATUS_GOOD")
                    R.color.verifier_success else R.color.verifier_error
                setTextColor(ContextCompat.getColor(context, color))
            } else {
                text = context.getString(R.string.revocation_info_not_present_message)
                setTextColor(ContextCompat.getColor(context, R.color.verifier_warning))
            }
            typeface = Typeface.DEFAULT_BOLD
        }.also {
            linearLayout.addView(it)
        }
        renderRevocationInfo()
    }


    /**
     * Adds a row only when the certificate algorithm is not SHA-256; a SHA-256 certificate adds
     * nothing.
     */
    protected fun renderSignatureAlgorithmOfCertIsSHA256() {
        if (!XMLNodeListUtils.getCertificateAlgorithmIsSHA256(node)) {
            TextView(context).apply {
                text = context.getString(R.string.signature_algorithm_of_cert_is_not_sha256)
            }.also {
                linearLayout.addView(it)
            }
        }
    }

    /**
     * A legalReference of "2" selects only renderAgid1472019Compliant. Any other value, including
     * null, shows renderCnipaCompliant followed by renderDetermina189Compliant.
     */
    protected fun renderDeterminaCompliantSection() {
        if (node.legalReference == "2")
            renderAgid1472019Compliant()
        else {
            renderCnipaCompliant()
            renderDetermina189Compliant()
        }
    }

    /**
     * Subclasses assemble the whole report here, calling the render methods in the order the rows
     * should appear.
     */
    abstract fun build()

    abstract fun renderCnipaCompliant()
    abstract fun renderDetermina189Compliant()
    abstract fun renderAgid1472019Compliant()
}
