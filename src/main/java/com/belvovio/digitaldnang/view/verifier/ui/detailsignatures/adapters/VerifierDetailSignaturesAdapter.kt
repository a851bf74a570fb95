/*
 * Shows signature verification results as a flat RecyclerView list that acts like a tree. Setting
 * items wraps each top-level node in a UiXMLNode and fills flattenList. Tapping a signature that
 * has countersigners inserts their rows right after it, or removes them again. Binding reads each
 * row's UiXMLNode for the arrow state, name, status text and icons. Countersigner icons get a
 * random colour from the ColorPicker, cached per node so a row keeps its colour when it is bound
 * again.
 */
package com.belvovio.digitaldnang.view.verifier.ui.detailsignatures.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.belvovio.bit4signtool.verifiers.extensions.XMLNodeListUtils
import com.belvovio.bit4signtool.verifiers.nodes.CounterSignerNode
import com.belvovio.bit4signtool.verifiers.nodes.SignatureNode
import com.belvovio.bit4signtool.verifiers.nodes.TimeStamp
import com.belvovio.bit4signtool.verifiers.nodes.XMLNode
import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.view.verifier.colorpicker.ColorPicker
import com.belvovio.digitaldnang.view.verifier.models.UiXMLNode

/**
 * The Adapter that shows the tree view.
 */
class VerifierDetailSignaturesAdapter(private val context: Context,
                                      private val colorPicker: ColorPicker) :
    RecyclerView.Adapter<VerifierDetailSignaturesAdapter
    .ViewHolder>() {
    // Tint colours cached by the node's hashCode. A countersigner's parent icon looks up its
    // parent's entry, so it shows the same colour as the parent's own row.
    private val colorMap = mutableMapOf<Int, Int>()
    // Rows in display order: top-level nodes, each followed by its inserted descendants while
    // expanded. Every position the adapter uses is an index into this list.
    private val flattenList = mutableListOf<UiXMLNode>()

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.verifier_detail_signatures_list_item, parent, false))
    }

    override fun getItemCount(): Int = flattenList.size

    // Replaces the whole list with fresh top-level wrappers, so any rows inserted by expanding are
    // dropped. A null value leaves the list empty.
    var items: List<XMLNode>? = null
        set(value) {
            field = value
            flattenList.clear()
            value?.let {
                flattenList.addAll(it.map { child -> UiXMLNode(child) })
            }
            notifyDataSetChanged()
        }

    // Called with the row's node when its details button is pressed. By default it does nothing.
    var detailClickListener: (XMLNode) -> Unit = {}

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = flattenList[position]

        // The arrow is set without animation here, so reused views show the stored state at once
        // instead of animating.
        if(item.isExpanded) {
            holder.changeArrow(true, false)
        } else {
            holder.changeArrow(false, false)
        }

        holder.info.text = XMLNodeListUtils.getSubjectFullName(item.node)

        renderIcons(item, holder)

        holder.buttonDetails.setOnClickListener {
            detailClickListener(item.node)
        }

        // The first value is a string resource for the status message and the second a colour
        // resource.
        val statusPair = XMLNodeListUtils.getSignatureStatusPair(item.node)
        val signatureStatusMessage = statusPair.first
        val signatureStatusColor = statusPair.second

        // Holders are reused, so a listener left from an expandable row must be cleared before
        // this row may set its own.
        holder.itemView.setOnClickListener(null)

        if(item.node is SignatureNode) {
            // The letter is "B" by default and "T" when the signature has a timestamp. It is the
            // second argument to the status format string.
            var type = "B"

            if((item.node as SignatureNode).signatureTimeStamp != null)
                type = "T"

            holder.status.text = String.format(
                holder.status.context.getString(signatureStatusMessage),
                XMLNodeListUtils.getSignatureType(item.node),
                type)

            holder.status.setTextColor(ContextCompat.getColor(holder.status.context,
                signatureStatusColor))

            holder.timestampIcon.visibility =
                if((item.node as SignatureNode).signatureTimeStamp != null)
                    View.VISIBLE
                else View.GONE

            // Only signatures with at least one countersigner get a click handler that expands or
            // collapses them.
            if((item.node as SignatureNode).countersigners?.size ?: 0 > 0) {
                holder.itemView.setOnClickListener {
                    if (item.isExpanded) {
                        holder.changeArrow(false)
                        // adapterPosition is read at click time because rows inserted or removed
                        // above can shift this row after binding.
                        collapse(holder.adapterPosition, item)
                        item.isExpanded = false
                    } else {
                        holder.changeArrow(true)
                        expand(holder.adapterPosition, item)
                        item.isExpanded = true
                    }
                }
            }
        } else if(item.node is  TimeStamp) {
            holder.status.text = if(XMLNodeListUtils.getSignatureIsValid(item.node)) holder.status
                .context.getString(R.string.timestamp_valid) else holder
                .status.context.getString(R.string.timestamp_not_valid)

            holder.timestampIcon.visibility = View.GONE
            holder.icon.setImageResource(R.drawable.ic_timestamp)
            holder.status.setTextColor(ContextCompat.getColor(holder.status.context,
                signatureStatusColor))
        }
    }

    // Inserts one row per countersigner directly after the parent, each linked to parentItem, then
    // notifies that exact range. For a parent at position 2 with 3 countersigners, rows 3 to 5 are
    // inserted. A null list inserts nothing.
    private fun expand(parentItemPosition: Int, parentItem: UiXMLNode) {
        (parentItem.node as SignatureNode).run {
            flattenList.addAll(
                parentItemPosition + 1,
                (parentItem.node as SignatureNode).countersigners?.map {
                    UiXMLNode(it, parent = parentItem)
                } ?: listOf()
            )
            notifyItemRangeInserted(
                parentItemPosition + 1,
                (parentItem.node as SignatureNode).countersigners?.size ?: 0
            )
        }
    }

    // Removes all descendant rows that sit directly under the parent. For a signature at position
    // 2 with 3 visible countersigners, countChildren returns 4, so count is 3 and rows 3 to 5 are
    // taken out.
    private fun collapse(parentItemPosition: Int, parentItem: UiXMLNode) {
        val count = countChildren(parentItem) - 1
        flattenList.removeAll(flattenList.drop(parentItemPosition + 1).take(count))
        notifyItemRangeRemoved(parentItemPosition + 1, count)
    }

    // Utility function to count the total number of items to be removed, including nested children
    private fun countChildren(item: UiXMLNode): Int {
        // Counts the item itself plus, recursively, every row whose parent link leads back to it.
        // It scans the whole list at each level.
        return 1 + flattenList.filter { it.parent == item }
            .sumOf { countChildren(it) }
    }

    private fun colorDrawable(icon: ImageView, item: UiXMLNode) {
        // The first time a node is seen, a colour string is taken from the picker, parsed, and
        // stored. Later binds reuse the stored value.
        val color = colorMap[item.node.hashCode()] ?: Color.parseColor(colorPicker.get()).apply {
            colorMap[item.node.hashCode()] = this
        }

        // mutate() gives this icon its own drawable state, so the tint does not spill onto other
        // users of the same resource.
        ContextCompat.getDrawable(context,
            R.drawable.drawable_detail_signatures_icon)?.mutate()?.let {
            DrawableCompat.setTint(it, color)
            icon.setImageDrawable(it)
        }
    }

    private fun renderIcons(item: UiXMLNode, holder: ViewHolder) {
        // The arrow starts hidden and is shown only below, for nodes that have countersigners.
        holder.arrow.isInvisible = true

        when (item.node) {
            is CounterSignerNode -> {
                colorDrawable(holder.iconSmall, item)

                // A parent icon appears only when the parent is itself a countersigner. Otherwise
                // it is made invisible, which keeps its space in the layout.
                if (item.parent?.node is CounterSignerNode) {
                    holder.parentIcon.isVisible = true
                    colorDrawable(holder.parentIcon, item.parent!!)
                } else {
                    holder.parentIcon.isInvisible = true
                }

                holder.iconSmall.isVisible = true
                holder.icon.isInvisible = true
                holder.arrow.isInvisible =
                    !((item.node as CounterSignerNode).countersigners.any())
            }

            is SignatureNode -> {
                holder.iconSmall.isGone = true
                holder.parentIcon.isGone = true
                holder.icon.setImageResource(R.drawable.ic_signature)
                holder.icon.isVisible = true
                holder.arrow.isInvisible =
                    !((item.node as SignatureNode).countersigners.any())
            }

            is TimeStamp -> {
                holder.iconSmall.isGone = true
                holder.parentIcon.isGone = true
                holder.icon.isVisible = true
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val info: TextView = view.findViewById(R.id.textViewName)
        val status: TextView = view.findViewById(R.id.textViewStatus)
        val arrow: ImageView = view.findViewById(R.id.imageViewArrow)
        val icon: ImageView = view.findViewById(R.id.imageViewIcon)
        val iconSmall: ImageView = view.findViewById(R.id.imageViewIconSmall)
        val parentIcon: ImageView = view.findViewById(R.id.imageViewParentIcon)
        val timestampIcon: ImageView = view.findViewById(R.id.imageViewTimestamp)
        val buttonDetails: Button = view.findViewById(R.id.buttonDetails)

        /**
         * Rotates the arrow to 90 degrees when expanded and 0 when collapsed. It animates by
         * default and jumps straight to the angle when animated is false.
         */
        fun changeArrow(expand: Boolean, animated: Boolean = true) {
            if (animated)
                arrow
                    .animate()
                    .rotation(if (!expand) 0f else 90f)
                    .start()
            else
                arrow.rotation = if (!expand) 0f else 90f
        }
    }
}
