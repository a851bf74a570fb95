/*
 * Manages a full-screen overlay of tab cards in a two-column grid. It is backed by an in-memory
 * list that is saved to a private preferences file as JSON titles and urls after each change. The
 * host registers its listener with setup, fills the list with loadWebTabs, and toggles the overlay
 * with show and hide. Tapping a card, the plus button or a close mark reports a tab position to
 * the listener. A new tab is refused once there are eight, through onMaxNumberOfTabsError.
 */
package com.belvovio.bit4browser.views

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belvovio.bit4browser.models.WebTabElement
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The manager of the browser's opened tabs: a grid of tab cards (thumbnail, title, close mark)
 * with a button that opens a new tab. The tabs (titles and urls) are kept in SharedPreferences, so
 * they are restored by [loadWebTabs]; there is always at least one tab, the homepage.
 */
class OpenedTabs @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface OnOpenedTabListener {
        fun onNewTab(position: Int, webTabElement: WebTabElement?)
        fun onOpenTab(position: Int, webTabElement: WebTabElement?)
        fun onMaxNumberOfTabsError()
        fun onRemoveTab(position: Int)
    }

    /**
     * The source for both the grid and the saved list. Positions in listener calls are indexes
     * into it.
     */
    private val tabs = mutableListOf<WebTabElement>()
    private var listener: OnOpenedTabListener? = null
    /**
     * Falls back to the given context when there is no application context.
     */
    private val preferences: SharedPreferences =
        context.applicationContext.let { it ?: context }
            .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    private val adapter = TabsAdapter()

    val openedTabsCount: Int
        get() = tabs.size

    val isVisible: Boolean
        get() = visibility == View.VISIBLE

    init {
        setBackgroundColor(Color.argb(0xF0, 0x30, 0x30, 0x30))
        // Being clickable makes the overlay consume touches on its background, so they do not
        // reach views beneath it.
        isClickable = true
        val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

        val header = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            val padding = dp(8)
            setPadding(padding, padding, padding, padding)
        }
        val label = TextView(context).apply {
            text = "Tabs"
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        }
        // Zero width with weight 1 lets the label take the row's free space, which pushes the
        // button to the end.
        header.addView(label, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        val newTab = TextView(context).apply {
            text = "+"
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
            contentDescription = "New tab"
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(Color.rgb(0x1E, 0x63, 0xB4))
            }
            setOnClickListener { addNewTab() }
        }
        header.addView(newTab, LinearLayout.LayoutParams(dp(40), dp(40)))
        column.addView(header, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val grid = GridView(context).apply {
            numColumns = 2
            verticalSpacing = dp(8)
            horizontalSpacing = dp(8)
            val padding = dp(8)
            setPadding(padding, padding, padding, padding)
            adapter = this@OpenedTabs.adapter
            // The grid position equals the index in tabs, because the adapter maps them one to
            // one.
            setOnItemClickListener { _, _, position, _ ->
                listener?.onOpenTab(position, tabs.getOrNull(position))
            }
        }
        // Zero height with weight 1 gives the grid all the height left below the header.
        column.addView(grid, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        addView(column, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        // Starts hidden, and show makes it visible.
        visibility = View.GONE
    }

    fun setup(listener: OnOpenedTabListener) {
        this.listener = listener
    }

    /**
     * Restores the saved tabs; with none saved, one homepage tab is opened. No listener is called.
     */
    fun loadWebTabs() {
        tabs.clear()
        tabs.addAll(readTabs())
        // The homepage tab is saved at once, so a later read also finds it.
        if (tabs.isEmpty()) {
            tabs.add(homepageTab())
            saveTabs()
        }
        adapter.notifyDataSetChanged()
    }

    fun getOpenedTab(position: Int): WebTabElement? = tabs.getOrNull(position)

    fun updateAt(position: Int, webTabElement: WebTabElement) {
        if (position !in tabs.indices) return
        // Only the new element's title and url are saved; any thumbnail stays in memory only.
        tabs[position] = webTabElement
        saveTabs()
        adapter.notifyDataSetChanged()
    }

    fun show() {
        // Rebinds the cards before showing them, so changes made to tab elements since the last
        // refresh appear, for example through getOpenedTab.
        adapter.notifyDataSetChanged()
        visibility = View.VISIBLE
        // Raises this overlay above its siblings in the parent.
        bringToFront()
    }

    fun hide() {
        visibility = View.GONE
    }

    private fun addNewTab() {
        // With eight tabs open, a ninth tap reports onMaxNumberOfTabsError and changes nothing.
        if (tabs.size >= MAX_TABS) {
            listener?.onMaxNumberOfTabsError()
            return
        }
        val tab = homepageTab()
        tabs.add(tab)
        saveTabs()
        adapter.notifyDataSetChanged()
        // The overlay is hidden before the listener hears of the new tab, which is at the last
        // index.
        hide()
        listener?.onNewTab(tabs.size - 1, tab)
    }

    private fun removeTab(position: Int) {
        if (position !in tabs.indices) return
        // Tabs after the removed one shift down by one. The listener gets the position the removed
        // tab had.
        tabs.removeAt(position)
        saveTabs()
        adapter.notifyDataSetChanged()
        listener?.onRemoveTab(position)
    }

    /**
     * The empty url makes isHomepage true for this element.
     */
    private fun homepageTab() = WebTabElement(HOMEPAGE_TITLE, "")

    private fun readTabs(): List<WebTabElement> {
        val json = preferences.getString(KEY_TABS, null) ?: return emptyList()
        return try {
            // A saved list longer than MAX_TABS is cut to its first eight. Bad JSON gives an empty
            // list, which loadWebTabs turns into one homepage tab.
            val array = JSONArray(json)
            (0 until array.length()).map {
                val item = array.getJSONObject(it)
                // Only the title and url are restored, so restored tabs have no icon or thumbnail
                // and are not bookmarks.
                WebTabElement(item.optString(TITLE, ""), item.optString(URL, ""))
            }.take(MAX_TABS)
        } catch (e: JSONException) {
            emptyList()
        }
    }

    private fun saveTabs() {
        val array = JSONArray()
        // A null title or url is saved as an empty string, so a null url comes back empty, which
        // is a homepage tab.
        tabs.forEach { array.put(JSONObject().put(TITLE, it.title ?: "").put(URL, it.url ?: "")) }
        preferences.edit().putString(KEY_TABS, array.toString()).apply()
    }

    /**
     * Converts dp to whole pixels by truncation. For example, 8 at density 1.5 gives 12.
     */
    private fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()

    /**
     * Builds every card anew on each getView and ignores convertView, so no recycled state carries
     * over.
     */
    private inner class TabsAdapter : BaseAdapter() {
        override fun getCount(): Int = tabs.size
        override fun getItem(position: Int): WebTabElement? = tabs.getOrNull(position)
        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val card = FrameLayout(context).apply {
                background = GradientDrawable().apply {
                    cornerRadius = dp(6).toFloat()
                    setColor(Color.WHITE)
                }
            }
            val column = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                val padding = dp(6)
                setPadding(padding, padding, padding, padding)
            }
            val tab = tabs.getOrNull(position)
            val title = TextView(context).apply {
                // The label falls back from a non-blank title, to a non-blank url, to "Homepage".
                text = tab?.title?.takeIf { it.isNotBlank() } ?: tab?.url?.takeIf { it.isNotBlank() } ?: HOMEPAGE_TITLE
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                setTextColor(Color.BLACK)
                // The right padding keeps the title clear of the close mark laid over the top-end
                // corner.
                setPadding(0, 0, dp(24), 0)
            }
            column.addView(title, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            val thumbnail = ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0))
                // Without a thumbnail, the grey background shows.
                tab?.webThumbnail?.let { setImageBitmap(it) }
            }
            column.addView(thumbnail, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(120)))
            card.addView(column, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            val close = TextView(context).apply {
                text = "\u2715"
                gravity = Gravity.CENTER
                setTextColor(Color.rgb(0x60, 0x60, 0x60))
                contentDescription = "Close tab"
                // The click uses the position this card was built for. Every change calls
                // notifyDataSetChanged, so the cards are rebuilt with current positions.
                setOnClickListener { removeTab(position) }
            }
            card.addView(close, LayoutParams(dp(28), dp(28), Gravity.TOP or Gravity.END))
            return card
        }
    }

    private companion object {
        /**
         * The upper limit both for addNewTab and for restored tabs.
         */
        const val MAX_TABS = 8
        const val PREFERENCES_NAME = "bit4browser_tabs"
        const val KEY_TABS = "opened_tabs"
        const val TITLE = "title"
        const val URL = "url"
        const val HOMEPAGE_TITLE = "Homepage"
    }
}
