/*
 * Lists the signature and timestamp nodes of one signed document and opens the single-node detail
 * screen when a row is tapped. The node list and the file name arrive as intent extras. The list
 * is wrapped in a SerializableList. onCreate reads both, sets the header, builds the RecyclerView
 * and its adapter, and only then hands the list to the adapter. The header wording depends on
 * whether the nodes are all timestamps, all signatures, or a mix.
 */
package com.belvovio.digitaldnang.view.verifier.ui.detailsignatures

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belvovio.bit4signtool.verifiers.nodes.XMLNode
import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.view.verifier.colorpicker.ColorPicker
import com.belvovio.digitaldnang.view.verifier.colorpicker.ColorPickerImpl
import com.belvovio.digitaldnang.view.verifier.extensions.areAllSignatures
import com.belvovio.digitaldnang.view.verifier.extensions.areAllTimestamps
import com.belvovio.digitaldnang.view.verifier.models.SerializableList
import com.belvovio.digitaldnang.view.verifier.ui.VerifierBaseActivity
import com.belvovio.digitaldnang.view.verifier.ui.detailsignature.VerifierDetailSignatureActivity
import com.belvovio.digitaldnang.view.verifier.ui.detailsignatures.adapters.VerifierDetailSignaturesAdapter

class VerifierDetailSignaturesActivity : VerifierBaseActivity() {

    companion object {
        /**
         * Keys shared by newIntent and onCreate; both must use the same strings.
         */
        private const val NODE_LIST_EXTRA = "_node_list_extra_"
        private const val FILENAME_EXTRA = "_filename_extra_"

        /**
         * Use this function to build the intent for the detail signatures activity
         *
         * @param [context] the open context
         * @param [filename] The signed doc filename
         * @param [item] The nodes related to the selected doc
         *
         * @return a new Intent to navigate to this activity
         */
        @JvmStatic
        fun newIntent(context: Context, filename: String, item: List<XMLNode>) : Intent {
            val intent = Intent(context, VerifierDetailSignaturesActivity::class.java)
            val bundle = Bundle()
            bundle.putString(FILENAME_EXTRA, filename)
            // The list is wrapped because putSerializable needs a Serializable, and a List
            // parameter is not typed as one.
            bundle.putSerializable(NODE_LIST_EXTRA, SerializableList(item))
            intent.putExtras(bundle)
            return intent
        }
    }

    private lateinit var adapter: VerifierDetailSignaturesAdapter

    private lateinit var items: SerializableList<XMLNode>

    private lateinit var fileName : String

    // Methods

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verifier_detail_signatures)
        try {
            // A missing bundle, list or file name raises NullPointerException, which the catch
            // below handles.
            this.items = intent.extras!!.getSerializable(NODE_LIST_EXTRA) as SerializableList<XMLNode>
            this.fileName = intent.extras!!.getString(FILENAME_EXTRA)!!

        } catch (exception: NullPointerException) {
            this.showMessage(this.getString(R.string.an_error_was_occurred_retry_later), true)
            // Returning after finish keeps the setup calls from touching unassigned lateinit
            // fields.
            this.finish()
            return
        }

        this.configureIconHeader()
        this.loadHeaderInfo()
        this.configureList()
        this.loadDetails()
    }

    private fun loadHeaderInfo() {

        this.findViewById<TextView>(R.id.textViewFileName).text = this.fileName

        this.findViewById<TextView>(R.id.textViewHeader).setText(when {
            // The list is nullable; a null list fails both == true checks and falls through to the
            // mixed wording. Timestamps are tested before signatures.
            this.items.list?.let { it.areAllTimestamps } == true -> R.string.timestamps
            this.items.list?.let { it.areAllSignatures } == true -> R.string.signatures
            else -> R.string.signatures_and_timestamps
        })
    }

    private fun configureList() {
        // The palette strings from resources feed the color picker that the adapter uses for its
        // rows.
        val colors = this.resources.getStringArray(R.array.verifierPalette).toList()
        val colorPicker : ColorPicker = ColorPickerImpl(colors)

        this.adapter = VerifierDetailSignaturesAdapter(this, colorPicker)
        // A tapped row's node is sent, together with this document's file name, to the single-node
        // detail screen.
        this.adapter.detailClickListener = { this.navigateToDetailSignature(it, this.fileName) }

        this.findViewById<RecyclerView>(R.id.recyclerView).apply {
            this.layoutManager = LinearLayoutManager(this@VerifierDetailSignaturesActivity, LinearLayoutManager.VERTICAL, false)
            this.setHasFixedSize(true)
            this.adapter = this@VerifierDetailSignaturesActivity.adapter
        }
    }

    private fun navigateToDetailSignature(item: XMLNode, docName: String) {
        val intent = VerifierDetailSignatureActivity.newIntent(this, docName, item)
        this.startActivity(intent)
    }

    private fun loadDetails() {
        // Must run after configureList, which assigns the lateinit adapter; the list handed over
        // may be null.
        this.adapter.items = this.items.list
    }
}
