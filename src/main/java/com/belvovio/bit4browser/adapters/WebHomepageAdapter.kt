/*
 * Supplies the views of a homepage grid from the tabs list. getView reuses the tile stored in a
 * recycled view's tag, or builds a new TileHolder, and then binds the element at that position. A
 * tile shows the element's icon or thumbnail, or else a coloured circle with the first letter of
 * its label. Bookmark tiles also show a remove mark, and a click on it passes the element to the
 * listener set through setAdapterTabElementChangedListener.
 */
package com.belvovio.bit4browser.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belvovio.bit4browser.models.WebTabElement

/**
 * The tiles of the browser's homepage grid: the homepage links followed by the bookmarks. A
 * bookmark tile has a remove mark that reports the bookmark to the
 * [OnAdapterTabElementChangedListener].
 */
class WebHomepageAdapter(private val context: Context) : BaseAdapter() {

    interface OnAdapterTabElementChangedListener {
        fun onDeletingBookmark(bookmark: WebTabElement)
    }

    private var listener: OnAdapterTabElementChangedListener? = null

    /**
     * Assigning a list redraws the grid at once, and null shows no tiles.
     */
    var tabs: List<WebTabElement>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun setAdapterTabElementChangedListener(listener: OnAdapterTabElementChangedListener?) {
        this.listener = listener
    }

    override fun getCount(): Int = tabs?.size ?: 0

    override fun getItem(position: Int): WebTabElement? = tabs?.getOrNull(position)

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // init stores the holder in root.tag, so a recycled convertView gives back its holder and
        // no views are built again. A null view, or one with another tag, gets a new holder.
        val holder = (convertView?.tag as? TileHolder) ?: TileHolder(context)
        // A position out of range, or a null list, gives null, which bind shows as an empty tile
        // with no remove mark.
        val element = getItem(position)
        // The listener is passed at bind time, so a listener set later reaches a tile only once
        // that tile is bound again.
        holder.bind(element, listener)
        return holder.root
    }

    /**
     * Builds a tile's view tree once. bind afterwards changes only its content and visibility.
     */
    private class TileHolder(context: Context) {
        val root: FrameLayout = FrameLayout(context)
        private val icon = ImageView(context)
        private val initial = TextView(context)
        private val title = TextView(context)
        private val remove = TextView(context)

        init {
            val padding = dp(context, 6)
            val iconSize = dp(context, 48)
            val column = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                setPadding(padding, padding, padding, padding)
            }
            // The icon and the letter circle lie in the same iconSize square, and bind shows
            // exactly one of them.
            val iconFrame = FrameLayout(context)
            icon.scaleType = ImageView.ScaleType.FIT_CENTER
            iconFrame.addView(icon, FrameLayout.LayoutParams(iconSize, iconSize))
            initial.gravity = Gravity.CENTER
            initial.setTextColor(Color.WHITE)
            initial.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            initial.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(Color.rgb(0x1E, 0x63, 0xB4))
            }
            iconFrame.addView(initial, FrameLayout.LayoutParams(iconSize, iconSize))
            column.addView(iconFrame, LinearLayout.LayoutParams(iconSize, iconSize))

            title.gravity = Gravity.CENTER
            title.maxLines = 2
            title.ellipsize = TextUtils.TruncateAt.END
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            column.addView(
                title,
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
            root.addView(
                column,
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )

            remove.text = "\u2715"
            remove.gravity = Gravity.CENTER
            remove.setTextColor(Color.WHITE)
            remove.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(Color.rgb(0xC6, 0x28, 0x28))
            }
            remove.contentDescription = "Remove"
            val removeSize = dp(context, 22)
            // The remove mark is added to root after the column, so it draws on top of the tile in
            // its top-end corner.
            root.addView(remove, FrameLayout.LayoutParams(removeSize, removeSize, Gravity.TOP or Gravity.END))
            // This tag is what lets getView find and reuse the holder.
            root.tag = this
        }

        fun bind(element: WebTabElement?, listener: OnAdapterTabElementChangedListener?) {
            val label = element?.title?.takeIf { it.isNotBlank() } ?: element?.url.orEmpty()
            title.text = label
            // The icon takes priority over the thumbnail. When there is neither, the letter circle
            // is shown.
            val bitmap = element?.icon ?: element?.webThumbnail
            if (bitmap != null) {
                icon.setImageBitmap(bitmap)
                icon.visibility = View.VISIBLE
                initial.visibility = View.GONE
            } else {
                // The old image is cleared because a reused tile may still hold the previous
                // element's bitmap.
                icon.setImageDrawable(null)
                icon.visibility = View.GONE
                // The first character of the trimmed label, upper-cased. For example, " news"
                // gives "N", and an empty label leaves the circle blank.
                initial.text = label.trim().take(1).uppercase()
                initial.visibility = View.VISIBLE
            }
            if (element != null && element.isBookmark) {
                remove.visibility = View.VISIBLE
                // The click only reports the element bound here. The adapter itself does not
                // change tabs.
                remove.setOnClickListener { listener?.onDeletingBookmark(element) }
            } else {
                remove.visibility = View.GONE
                // Clearing the listener keeps a reused tile that once held a bookmark from
                // reporting an old element.
                remove.setOnClickListener(null)
            }
        }

        /**
         * Converts dp to whole pixels by truncation. For example, 48 at density 2.0 gives 96.
         */
        private fun dp(context: Context, value: Int): Int =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), context.resources.displayMetrics
            ).toInt()
    }
}
