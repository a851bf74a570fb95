/*
 * Builds the report for a time stamp node. build() calls the render methods in a fixed order, and
 * each appends rows to the shared LinearLayout only when its source value is present. Timestamp
 * fields come first (issue time, policy, serial, algorithms, accuracy), followed by the inherited
 * certificate, compliance, error and revocation rows and a final spacer. The node must be a
 * TimeStamp, and a long press on the serial row copies the serial and confirms through the
 * optional showMessage callback.
 */
package com.belvovio.digitaldnang.view.verifier.ui.textbuilders

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Typeface
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.belvovio.bit4signtool.OIDS
import com.belvovio.bit4signtool.verifiers.extensions.SignatureUtils
import com.belvovio.bit4signtool.verifiers.extensions.XMLNodeListUtils
import com.belvovio.bit4signtool.verifiers.nodes.TimeStamp
import com.belvovio.bit4signtool.verifiers.nodes.XMLNode
import com.belvovio.bit4utils.extensions.DateTimeUtils
import com.belvovio.bit4utils.extensions.toHtmlSpan
import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.view.verifier.ui.detailsignatures.extensions.formatAccuracyString

import java.util.Locale

class TimestampTextBuilder(
    linearLayout: LinearLayout,
    context: Context,
    node: XMLNode,
    showMessage: ((message: String) -> Unit)? = null
) : TextBuilder(linearLayout, context, node, showMessage) {

    /**
     * The cast makes construction throw ClassCastException unless node is a TimeStamp. This is the
     * same object as node, typed so that accuracy can be read.
     */
    val timestampNode = node as TimeStamp

    /**
     * Follows the same pattern as the verification-time row but reads timeStampDate. No row is
     * added when the node is missing or its date does not parse.
     */
    private fun renderTimestampDateTime() {
        timestampNode.textnodes["timeStampDate"]?.let {
            TextView(context).apply {
                val date = SignatureUtils.extractDate(it)
                if (date != null) {
                    val formattedDate = DateTimeUtils.formatDate(date)
                    val formattedTime = DateTimeUtils.formatTime(date)
                    val message = context.getString(R.string.timestamp_issued_on_datetime)
                        .format(formattedDate, formattedTime)
                    text = message.toHtmlSpan()
                    linearLayout.addView(this)
                }
            }
        }
    }

    /**
     * The policy id is inserted as is and set as plain text, without the HTML parsing the
     * neighbouring rows use.
     */
    private fun renderPolicyId() {
        timestampNode.textnodes["timeStampPolicyId"]?.let {
            TextView(context).apply {
                text = context.getString(R.string.timestamp_policyid_label).format(it)
            }.also {
                linearLayout.addView(it)
            }
        }
    }

    /**
     * Shows the label followed by the serial, formatted by StringUtils.formatSerialNumber and made
     * bold through HTML. No row is added without a timeStampSerial node.
     */
    private fun renderSerialNumber() {
        timestampNode.textnodes["timeStampSerial"]?.let { serial ->
            TextView(context).apply {
                val message = "%s <b>%s</b>".format(
                    context.getString(R.string.serial_number_label),
                    com.belvovio.bit4signtool.extensions.StringUtils.formatSerialNumber(serial)
                )
                text = message.toHtmlSpan()
            }.also {
                linearLayout.addView(it)
                // long press copies the serial number to the clipboard
                it.setOnLongClickListener { view ->
                    val clipboard: ClipboardManager =
                        view.context
                            .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // The clip holds the unformatted serial from the node, not the formatted text
                    // shown on screen.
                    val clip =
                        ClipData.newPlainText(view.context.getString(R.string.serial_number_label), serial)
                    clipboard.setPrimaryClip(clip)

                    // The confirmation appears only when a showMessage callback was passed to the
                    // constructor.
                    showMessage?.let {
                        it(view.context.getString(R.string.serial_number_copied_to_clipboard))
                    }

                    // Returning true marks the long press as handled, so no further long-click
                    // handling runs for it.
                    true
                }
            }
        }
    }

    /**
     * The stored value is passed through OIDS.getOID and uppercased before it fills the label.
     */
    private fun renderTimestampImprintAlgorithm() {
        timestampNode.textnodes["timeStampImprintAlgorithm"]?.let {
            TextView(context).apply {
                val message = context.getString(R.string.timestamp_fingerprint_algorithm_label).format(OIDS.getOID(it).uppercase(Locale.getDefault()))
                text = message.toHtmlSpan()
            }.also {
                linearLayout.addView(it)
            }
        }
    }

    /**
     * The algorithm name comes from SignatureUtils.getSignatureAlgorithm and is uppercased; a null
     * result adds no row.
     */
    private fun renderTimestampAlgorithm() {
        SignatureUtils.getSignatureAlgorithm(timestampNode)?.let {
            TextView(context).apply {
                val message = context.getString(R.string.timestamp_timestamp_algorithm_label).format(
                    it.uppercase(Locale.getDefault()))
                text = message.toHtmlSpan()
            }.also {
                linearLayout.addView(it)
            }
        }
    }

    /**
     * Accuracy is turned into text by the formatAccuracyString extension and set without HTML
     * parsing; a null accuracy adds no row.
     */
    private fun renderAccuracy() {
        timestampNode.accuracy?.let {
            TextView(context).apply {
                val message = context.getString(R.string.accuracy_label).format(
                    it.formatAccuracyString(context)
                )
                text = message
            }.also {
                linearLayout.addView(it)
            }
        }
    }

    /**
     * Always adds a bold row. Non-compliance uses the warning color here, while the AGID row below
     * uses the error color.
     */
    override fun renderCnipaCompliant() {
        TextView(context).apply {
            if (XMLNodeListUtils.isCnipaCompliant(timestampNode)) {
                text = context.getString(R.string.timestamp_compliant_with_cnipa_452009)
                setTextColor(ContextCompat.getColor(context, R.color.verifier_success))
            } else {
                text = context.getString(R.string.timestamp_not_compliant_with_cnipa_452009)
                setTextColor(ContextCompat.getColor(context, R.color.verifier_warning))
            }
            typeface = Typeface.DEFAULT_BOLD
        }.also {
            linearLayout.addView(it)
        }
    }

    /**
     * Adds a row only when the node is compliant, so a non-compliant node shows nothing here. Any
     * listed error codes appear later through renderDeterminaErrors.
     */
    override fun renderDetermina189Compliant() {
        if (XMLNodeListUtils.isDetermina189Compliant(node)) {
            TextView(context).apply {
                text = context.getString(R.string.timestamp_compliant_with_determina189)
                setTextColor(ContextCompat.getColor(context, R.color.verifier_success))
                typeface = Typeface.DEFAULT_BOLD
            }.also {
                linearLayout.addView(it)
            }
        }
    }

    /**
     * Always adds a bold row, in the success color when compliant and the error color otherwise.
     */
    override fun renderAgid1472019Compliant() {
        TextView(context).apply {
            if (XMLNodeListUtils.isDeterminaAgid1472019Compliant(node)) {
                text = context.getString(R.string.timestamp_compliant_with_agid_1472019)
                setTextColor(ContextCompat.getColor(context, R.color.verifier_success))
            } else {
                text = context.getString(R.string.timestamp_not_compliant_agid_1472019)
                setTextColor(ContextCompat.getColor(context, R.color.verifier_error))
            }
            typeface = Typeface.DEFAULT_BOLD
        }.also {
            linearLayout.addView(it)
        }
    }

    /**
     * Rows appear on screen in this call order. renderDeterminaCompliantSection uses
     * legalReference to pick which compliance rows appear, and the last call leaves a gap below
     * the report.
     */
    override fun build() {
        renderTimestampDateTime()
        renderPolicyId()
        renderSerialNumber()
        renderTimestampImprintAlgorithm()
        renderTimestampAlgorithm()
        renderAccuracy()
        renderCertificateReliability()
        renderSignatureVerifyDateTime()
        renderDeterminaCompliantSection()
        renderSignatureAlgorithmOfCertIsSHA256()
        renderDeterminaErrors()
        renderRevocationStatusInfo()
        renderRowSpace()
    }
}
