/*
 * Shows the detail screen for one signature or timestamp node of a signed document. The node and
 * the document's file name arrive as intent extras. onCreate reads both extras first, then fills
 * the header, wires the certificate and timestamp buttons, and finally builds the detail rows.
 * Which icon, text builder and status text are used depends on whether the node is a SignatureNode
 * or a TimeStamp. The timestamp button opens this same activity again for the signature's embedded
 * timestamp node.
 */
package com.belvovio.digitaldnang.view.verifier.ui.detailsignature

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.belvovio.bit4signtool.verifiers.extensions.XMLNodeListUtils
import com.belvovio.bit4signtool.verifiers.nodes.SignatureNode
import com.belvovio.bit4signtool.verifiers.nodes.TimeStamp
import com.belvovio.bit4signtool.verifiers.nodes.XMLNode
import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.view.verifier.ui.VerifierBaseActivity
import com.belvovio.digitaldnang.view.verifier.ui.certdetail.VerifierCertificateDetailActivity
import com.belvovio.digitaldnang.view.verifier.ui.textbuilders.SignatureTextBuilder
import com.belvovio.digitaldnang.view.verifier.ui.textbuilders.TextBuilder
import com.belvovio.digitaldnang.view.verifier.ui.textbuilders.TimestampTextBuilder

class VerifierDetailSignatureActivity : VerifierBaseActivity() {

    companion object {
        /**
         * Bundle keys shared by newIntent and onCreate, so both sides must use the same strings.
         */
        private const val NODE_EXTRA = "_node_extra_"
        private const val FILENAME_EXTRA = "_filename_extra_"

        /**
         * Use this function to build the new intent for the detail signature activity
         *
         * @param [context] the open context
         * @param [filename] The filename of the selected signed doc
         * @param [item] The node related to the document
         *
         * @return a new Intent to navigate to this activity
         */
        @JvmStatic
        fun newIntent(context: Context, filename: String, item: XMLNode) : Intent {
            val intent = Intent(context, VerifierDetailSignatureActivity::class.java)
            val bundle = Bundle()
            bundle.putString(FILENAME_EXTRA, filename)
            bundle.putSerializable(NODE_EXTRA, item)
            intent.putExtras(bundle)
            return intent
        }
    }

    /**
     * Assigned only in loadDetails, by the SignatureNode or the TimeStamp branch.
     */
    private lateinit var textBuilder : TextBuilder

    private lateinit var item : XMLNode

    private lateinit var fileName : String

    // Methods

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verifier_detail_signature)
        try {
            // A missing extras bundle, node or file name raises NullPointerException here, through
            // !! or through casting null to the non-null XMLNode type, and is handled by the catch
            // below.
            item = intent.extras!!.getSerializable(NODE_EXTRA) as XMLNode
            fileName = intent.extras!!.getString(FILENAME_EXTRA)!!

        } catch (exception: NullPointerException) {
            showMessage(getString(R.string.an_error_was_occurred_retry_later), true)
            // Returning right after finish keeps the setup calls below from reading the unassigned
            // lateinit fields.
            finish()
            return
        }

        configureIconHeader()
        loadHeaderInfo()
        configureDetailButtons()
        loadDetails()
    }

    private fun loadHeaderInfo() {
        this.findViewById<TextView>(R.id.textViewFileName).text = this.fileName
        // The header is the subject's name in upper case plus a suffix naming the detail kind, for
        // example " - " and the signature detail string for a SignatureNode; other node types get
        // no suffix.
        this.findViewById<TextView>(R.id.textViewHeader).text = (XMLNodeListUtils.getSubjectFullName(this.item))?.uppercase() + when(this.item) {
            is SignatureNode -> (" - ${getString(R.string.signature_detail)}")
            is TimeStamp -> (" - ${getString(R.string.timestamp_detail)}")
            else -> ""
        }
    }

    private fun configureDetailButtons() {
        (this.findViewById<Button>(R.id.buttonCertDetail)).setOnClickListener {
            // The certificate button opens certificate details for the same node and file,
            // whatever the node type.
            this.startActivity(VerifierCertificateDetailActivity.newIntent(this, this.fileName, this.item))
        }
        (this.findViewById<Button>(R.id.buttonTimestampDetail)).visibility = View.GONE

        if(this.item is SignatureNode) {
            (this.findViewById<Button>(R.id.buttonTimestampDetail)).setOnClickListener {
                val tmNode = (this.item as SignatureNode).signatureTimeStamp

                // Opens another instance of this activity for the embedded timestamp, which then
                // takes the TimeStamp branches.
                this.startActivity(tmNode?.let { newIntent(this, this.fileName, it) })
            }
            when{
                (this.item as SignatureNode).signatureTimeStamp != null ->
                    (this.findViewById<Button>(R.id.buttonTimestampDetail)).visibility = View.VISIBLE
            }
        }
    }

    private fun loadDetails() {
        // First is a string resource for the status text and second a color resource for it; the
        // string is used as a format only in the signature branch.
        val statusResAndColorPair = XMLNodeListUtils.getSignatureStatusPair(this.item)

        val statusRes = statusResAndColorPair.first
        val statusColor = statusResAndColorPair.second

        val statusTextView = this.findViewById<TextView>(R.id.textViewStatus)
        statusTextView.setTextColor(ContextCompat.getColor(this, statusColor))

        when(this.item) {
            is SignatureNode -> {
                val scrollView : ScrollView = this.findViewById(R.id.scrollView)
                // The builder appends its rows to the scroll view's first child, so the layout
                // must keep a LinearLayout in that position.
                val linearLayout : LinearLayout = scrollView.getChildAt(0) as LinearLayout
                this.textBuilder = SignatureTextBuilder(linearLayout, this, this.item)

                // Suffix "B" for a signature without a timestamp and "T" for one with it; a
                // timestamped signature formats the status with its signature type and "T".
                val sigTypeString = when((this.item as SignatureNode).signatureTimeStamp) {
                    null -> "B"
                    else -> "T"
                }

                // The status string must accept two format arguments in this order: the signature
                // type, then the suffix.
                this.findViewById<TextView>(R.id.textViewStatus).text = String.format(
                    getString(statusRes),
                    XMLNodeListUtils.getSignatureType(this.item),
                    sigTypeString
                )
            }

            is TimeStamp -> {
                this.findViewById<ImageView>(R.id.imageViewIcon).setImageResource(R.drawable.ic_timestamp)
                val scrollView : ScrollView = this.findViewById(R.id.scrollView)
                val linearLayout : LinearLayout = scrollView.getChildAt(0) as LinearLayout
                // The builder's callback shows the message it passes as a short toast.
                this.textBuilder = TimestampTextBuilder(linearLayout, this, this.item) {
                    Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
                }

                when {
                    // The timestamp status ignores statusRes and depends only on validity,
                    // choosing between two fixed strings.
                    XMLNodeListUtils.getSignatureIsValid(this.item) ->
                        this.findViewById<TextView>(R.id.textViewStatus).text = getString(R.string.timestamp_valid)
                    else ->
                        this.findViewById<TextView>(R.id.textViewStatus).text = getString(R.string.timestamp_not_valid)
                }
            }
        }

        // Relies on the node being a SignatureNode or a TimeStamp; for any other type textBuilder
        // is still unassigned and this access throws.
        this.textBuilder.build()
    }
}
