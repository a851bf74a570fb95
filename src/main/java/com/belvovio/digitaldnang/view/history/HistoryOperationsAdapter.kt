/*
 * Shows history operations in a RecyclerView, inflating one row layout per item and filling its
 * labels from that operation. Assigning a new list redraws every row. A row click passes only its
 * adapter position to the listener, which can turn it back into an operation with getItem.
 */
package com.belvovio.digitaldnang.view.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.model.Operation

/**
 * An adapter to manage the list of history operations.
 */
class HistoryOperationsAdapter(
    private val historyShowAll: Boolean,
    private val itemClickListener: (Int) -> Unit
) : RecyclerView.Adapter<HistoryOperationsAdapter.OperationViewHolder>() {

    /**
     * The items to be displayed in the list.
     */
    var items: List<Operation> = emptyList()
        set(value) {
            field = value
            // This triggers a full rebind with no diffing, so any assignment refreshes every
            // visible row, even if the list is equal.
            notifyDataSetChanged()
        }

    fun getItem(index: Int): Operation? {
        // An index at or past the end gives null instead of throwing; for example, index 3 with 3
        // items returns null.
        return if (index < items.size) items[index] else null
    }

    class OperationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val historyType: TextView = view.findViewById(R.id.history_type)
        private val historyTextName: TextView = view.findViewById(R.id.history_name_textView)
        private val historyTextDescription: TextView = view.findViewById(R.id.history_description_textView)
        private val deviceTextView: TextView = view.findViewById(R.id.device_textView)
        private val timestampBadge: ImageView = view.findViewById(R.id.timestampBadge)

        fun bind(model: Operation, historyShowAll: Boolean) {
            // Type
            historyType.text = model.typeName

            // First line of information
            historyTextName.text = model.displayText

            // Second line of information
            historyTextDescription.text = model.descriptionText

            // Third label
            if (historyShowAll) {
                // The device label is filled only when the adapter was built with historyShowAll
                // set.
                deviceTextView.text = model.deviceName
            }

            // GONE removes the badge from the layout instead of leaving an empty gap.
            timestampBadge.visibility = if (model.type.isTimestampType) View.VISIBLE else View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OperationViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_history, parent, false)

        return OperationViewHolder(view)
    }

    override fun onBindViewHolder(holder: OperationViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item, historyShowAll)

        // The listener receives the position captured at bind time, not the Operation itself.
        holder.itemView.setOnClickListener { itemClickListener(position) }
    }

    override fun getItemCount(): Int = items.size
}
