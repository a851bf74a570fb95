/*
 * Renders the verification details of one signature as a stack of TextViews appended to the given
 * LinearLayout. build fixes the on-screen order. Each step queries XMLNodeListUtils or
 * SignatureUtils for one property of the node, then either adds a line coloured by the outcome or
 * adds nothing when the value is missing or the case is not reported. Some steps and the row
 * spacer come from TextBuilder. Three compliance lines are supplied here as overrides of its
 * members rather than being called from build.
 */
package com.belvovio.digitaldnang.view.verifier.ui.textbuilders

import android.content.Context
import android.graphics.Typeface
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.belvovio.bit4signtool.verifiers.extensions.SignatureUtils
import com.belvovio.bit4signtool.verifiers.extensions.XMLNodeListUtils
import com.belvovio.bit4signtool.verifiers.nodes.SignatureNode
import com.belvovio.bit4signtool.verifiers.nodes.XMLNode
import com.belvovio.bit4utils.extensions.DateTimeUtils
import com.belvovio.bit4utils.extensions.StringUtils
import com.belvovio.digitaldnang.R

import java.util.Locale

class SignatureTextBuilder(
        linearLayout: LinearLayout,
        context: Context,
        node: XMLNode,
        showMessage: ((String) -> Unit)? = null
) : TextBuilder(linearLayout, context, node, showMessage) {

    /**
     * The cast throws ClassCastException unless the node passed in is a SignatureNode. It is the
     * same object as node, which some steps read directly.
     */
    private val signatureNode = node as SignatureNode

    /**
     * Each step appends views in exactly this order, so moving a call here moves its line on
     * screen.
     */
    override fun build() {
        renderSignatureStatus()
        renderSignatureFormat()
        renderSignatureAlgorithm()
        renderSignatureApplyDateTime()
        renderConnectionErrorIfExists()
        renderCertificateLegalValidity()
        renderCertificateIsQualified()
        renderCACertificateIsQualified()
        renderCertificateReliability()
        renderSignatureVerifyDateTime()
        renderDeterminaCompliantSection()
        renderSignatureAlgorithmOfCertIsSHA256()
        renderDeterminaErrors()
        renderRevocationStatusInfo()
        renderRowSpace()
    }

    /**
     * Always adds one bold line, in the success or error colour depending on whether the signature
     * is intact, followed by a row space.
     */
    private fun renderSignatureStatus() {
        val textView = TextView(context)
        if (XMLNodeListUtils.getSignatureIsIntact(signatureNode)) {
            textView.text = textView.context.getString(R.string.sign_valid)
            textView.setTextColor(ContextCompat.getColor(textView.context, R.color.verifier_success))
        } else {
            textView.text = textView.context.getString(R.string.sign_not_valid)
            textView.setTextColor(ContextCompat.getColor(textView.context, R.color.verifier_error))
        }
        textView.typeface = Typeface.DEFAULT_BOLD
        linearLayout.addView(textView)
        renderRowSpace()
    }

    private fun renderSignatureFormat() {
        val textView = TextView(context)
        val signatureType = XMLNodeListUtils.getSignatureType(signatureNode)
        if (signatureType != null) {
            // The second format argument is the letter T when the node carries a signature time
            // stamp, otherwise B. For a type value X with a time stamp, the string is formatted
            // with (X, T). A null type adds no line.
            val timeStampFormat = if (signatureNode.signatureTimeStamp != null) "T" else "B"
            val message = String.format(textView.context.getString(R.string.signature_in_format), signatureType, timeStampFormat)
            textView.text = message
            linearLayout.addView(textView)
        }
    }

    private fun renderSignatureAlgorithm() {
        val algorithm = SignatureUtils.getSignatureAlgorithm(signatureNode)
        algorithm?.let {
            val textView = TextView(context)
            // A missing algorithm adds nothing; the name is upper-cased with the device locale
            // before formatting.
            val message = String.format(textView.context.getString(R.string.signature_algorithm), algorithm.uppercase(Locale.getDefault()))
            textView.text = message
            linearLayout.addView(textView)
        }
    }

    private fun renderSignatureApplyDateTime() {
        // Nothing is shown when the signingTime attribute is absent or extractDate cannot produce
        // a date; the TextView is created first but only added on success. The message goes
        // through toHtmlSpan, so the resource may hold markup.
        val signingDateString = signatureNode.signedAttributes["signingTime"]
        signingDateString?.let {
            val textView = TextView(context)
            SignatureUtils.extractDate(it)?.let { signingDate ->
                val formattedDate = DateTimeUtils.formatDate(signingDate)
                val formattedTime = DateTimeUtils.formatTime(signingDate)
                val message = String.format(textView.context.getString(R.string.signature_in_datetime), formattedDate, formattedTime)
                textView.text = StringUtils.toHtmlSpan(message)
                linearLayout.addView(textView)
            }
        }
    }

    private fun renderConnectionErrorIfExists() {
        // A null label id means there is no connection status to report, so the whole block,
        // including its leading row space, is skipped.
        val labelResId: Int? = XMLNodeListUtils.getVolHttpStatusLabelResId(signatureNode)
        if (labelResId != null) {
            renderRowSpace()
            val statusCode = XMLNodeListUtils.getVolHttpStatusCode(signatureNode)
            val textView = TextView(context)
            // The status code fills the placeholder of whichever label resource was chosen.
            val message = String.format(textView.context.getString(labelResId), statusCode)
            textView.text = StringUtils.toHtmlSpan(message)
            textView.setTextColor(ContextCompat.getColor(textView.context, R.color.verifier_warning))
            textView.typeface = Typeface.DEFAULT_BOLD
            linearLayout.addView(textView)
        }
    }

    private fun renderCertificateLegalValidity() {
        // Always shown, with a row space before it; the resource text has its HTML tags stripped
        // rather than rendered.
        renderRowSpace()
        val textView = TextView(context)
        if (XMLNodeListUtils.getHasCertificateLegalValidity(signatureNode)) {
            textView.text = StringUtils.stripHtmlTags(textView.context.getString(R.string.signingcertificate_isvalid))
            textView.setTextColor(ContextCompat.getColor(textView.context, R.color.verifier_success))
        } else {
            textView.text = StringUtils.stripHtmlTags(textView.context.getString(R.string.signingcertificate_notvalid))
            textView.setTextColor(ContextCompat.getColor(textView.context, R.color.verifier_error))
        }
        textView.typeface = Typeface.DEFAULT_BOLD
        linearLayout.addView(textView)
    }

    private fun renderCertificateIsQualified() {
        // Reads node instead of signatureNode; both refer to the same object. Only a non-qualified
        // certificate produces a line.
        val isQualified: Boolean = XMLNodeListUtils.isCertificateQualified(node)
        if (!isQualified) {
            val textView = TextView(context)
            textView.text = textView.context.getString(R.string.certificate_not_qualified)
            textView.setTextColor(ContextCompat.getColor(textView.context, R.color.verifier_error))
            textView.typeface = Typeface.DEFAULT_BOLD
            linearLayout.addView(textView)
        }
    }

    private fun renderCACertificateIsQualified() {
        val isCACertificateValid: Boolean = XMLNodeListUtils.isCACertificateValid(node)
        if (!isCACertificateValid) {
            // Unlike the neighbouring warnings, no text colour is set here, so the view keeps its
            // default colour.
            val textView = TextView(context)
            textView.text = textView.context.getString(R.string.ca_certificate_not_qualified)
            textView.typeface = Typeface.DEFAULT_BOLD
            linearLayout.addView(textView)
        }
    }

    /**
     * Override of a TextBuilder member; build does not call it directly. Always adds a line, and
     * failure uses the warning colour rather than the error colour.
     */
    override fun renderCnipaCompliant() {
        val textView = TextView(context)
        if (XMLNodeListUtils.isCnipaCompliant(node)) {
            textView.text = textView.context.getString(R.string.signature_compliant_with_cnipa_452009)
            textView.setTextColor(ContextCompat.getColor(textView.context, R.color.verifier_success))
        } else {
            textView.text = textView.context.getString(R.string.signature_not_compliant_with_cnipa_452009)
            textView.setTextColor(ContextCompat.getColor(textView.context, R.color.verifier_warning))
        }
        textView.typeface = Typeface.DEFAULT_BOLD
        linearLayout.addView(textView)
    }

    /**
     * Silent when not compliant: only the positive case adds a line.
     */
    override fun renderDetermina189Compliant() {
        val isDetermina189Compliant: Boolean = XMLNodeListUtils.isDetermina189Compliant(node)
        if (isDetermina189Compliant) {
            val textView = TextView(context)
            textView.text = textView.context.getString(R.string.signature_compliant_with_determina189)
            textView.setTextColor(ContextCompat.getColor(textView.context, R.color.verifier_success))
            textView.typeface = Typeface.DEFAULT_BOLD
            linearLayout.addView(textView)
        }
    }

    /**
     * Always adds a line; non-compliance uses the error colour, unlike the CNIPA line's warning
     * colour.
     */
    override fun renderAgid1472019Compliant() {
        val textView = TextView(context)
        if (XMLNodeListUtils.isDeterminaAgid1472019Compliant(node)) {
            textView.text = textView.context.getString(R.string.signature_compliant_with_agid_1472019)
            textView.setTextColor(ContextCompat.getColor(textView.context, R.color.verifier_success))
        } else {
            textView.text = textView.context.getString(R.string.signature_not_compliant_with_agid_1472019)
            textView.setTextColor(ContextCompat.getColor(textView.context, R.color.verifier_error))
        }
        textView.typeface = Typeface.DEFAULT_BOLD
        linearLayout.addView(textView)
    }
}
