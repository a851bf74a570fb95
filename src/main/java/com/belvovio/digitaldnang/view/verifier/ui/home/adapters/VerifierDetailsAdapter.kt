/*
 * Shows one row per entry of a sorted map of integer keys to signature node lists. setMap replaces
 * the data and rebinds every row. Binding takes the file name from an entry's first node, builds a
 * numbered label, and gets a status label and colour pair from the list. Tapping a row passes that
 * list and its label text to itemClickListener.
 */
package com.belvovio.digitaldnang.view.verifier.ui.home.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.belvovio.bit4signtool.verifiers.nodes.XMLNode
import com.belvovio.bit4utils.io.FileUtils
import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.view.verifier.extensions.getSignaturesStatusLabelResourcesId

import java.util.TreeMap

class VerifierDetailsAdapter(private val context: Context) : RecyclerView.Adapter<VerifierDetailsAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val info: TextView = view.findViewById(R.id.textViewInfo)
        val status: TextView = view.findViewById(R.id.textViewStatus)
    }

    private var map: TreeMap<Int, List<XMLNode>>? = null
    var itemClickListener: (list: List<XMLNode>, title: String) -> Unit = { _, _ -> }

    fun getMap(): TreeMap<Int, List<XMLNode>>? {
        return map
    }

    fun setMap(value: TreeMap<Int, List<XMLNode>>?) {
        map = value
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.verifier_home_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return this.map?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The list is fetched using the position itself as the key, while the label below uses the
        // key found at that sorted position; first() needs a non-empty list.
        val list = this.map!![position]
        val fileName = list?.first()?.filename
        val fileInfo = FileUtils.getFileNameAndExtensionOnly(fileName)
        // The number shown is that key plus one, so key 0 reads as 1.
        holder.info.text = String.format(context.getString(R.string.verifier_level_file_info), this.map?.keys?.elementAt(position)?.plus(1), fileInfo)

        // In the returned pair, first is the label string resource and second is the colour
        // resource.
        val statusInfo = list!!.getSignaturesStatusLabelResourcesId()
        holder.status.apply {
            text = context.getString(statusInfo.first)
            setTextColor(ContextCompat.getColor(context, statusInfo.second))
        }

        holder.itemView.setOnClickListener { itemClickListener(list, holder.info.text.toString()) }
    }
}
