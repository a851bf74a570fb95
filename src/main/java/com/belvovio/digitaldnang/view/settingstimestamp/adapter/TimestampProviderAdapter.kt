/*
 * Displays timestamp providers as RecyclerView rows that show a name and a URL. The providers
 * setter replaces the whole list, and deleteItem removes one row. Both keep the private items list
 * and the view in step.
 */
package com.belvovio.digitaldnang.view.settingstimestamp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvovio.bit4signtool.timestamp.models.TimestampProviderModel
import com.belvovio.digitaldnang.R

class TimestampProviderAdapter : RecyclerView.Adapter<TimestampProviderAdapter.TimestampProviderViewHolder>() {
    /**
     * Every adapter method reads this list, and only the providers setter and deleteItem change
     * it.
     */
    private val items = mutableListOf<TimestampProviderModel>()
    var onClickListener: ((TimestampProviderModel) -> Unit)? = null

    // The setter only refreshes the displayed items; the backing field is never assigned.
    var providers: List<TimestampProviderModel>? = null
        set(value) {
            items.clear()
            // A null or empty value leaves the list with no rows.
            if (value?.isNotEmpty() == true) {
                items.addAll(value)
            }
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimestampProviderViewHolder {
        return TimestampProviderViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.timestamp_provider_list_item, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: TimestampProviderViewHolder, position: Int) {
        val model: TimestampProviderModel = items[position]
        holder.name.text = model.name
        holder.url.text = model.url
        // The listener is read at bind time, so a listener set later reaches only rows bound after
        // that.
        onClickListener?.let { click ->
            holder.itemView.setOnClickListener {
                click(model)
            }
        }
    }

    fun getItem(position: Int) : TimestampProviderModel {
        return items[position]
    }

    /**
     * The position must lie in 0 until itemCount, or removeAt throws. notifyItemRemoved then
     * animates only that row away.
     */
    fun deleteItem(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * Looks up both text views once per inflated row, so binding does not call findViewById again.
     */
    class TimestampProviderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.textViewProviderName)
        val url: TextView = view.findViewById(R.id.textViewProviderUrl)
    }
}
