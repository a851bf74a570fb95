/*
 * Renders a browser chrome around one hosted content view: an address bar, a central area that
 * switches between a homepage grid, an opened-tabs manager and the hosted child, and a bottom bar
 * of navigation, bookmark and share buttons. The init block inflates the layout, binds the widgets
 * and sets the initial button states. After that, user actions go out to two optional listeners,
 * and the host pushes page state back in through the public update methods. Handlers share
 * currentPosition (the tab being viewed), currentLoadedElement (set only by homepage clicks) and
 * homeTabs (placed before the stored bookmarks whenever the grid list is rebuilt). Several
 * handlers use the grid's visibility, exposed as isShowingLocalPage, to choose which buttons to
 * show.
 */
package com.belvovio.bit4browser

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageButton
import android.widget.TextView
import com.belvovio.bit4browser.adapters.WebHomepageAdapter
import com.belvovio.bit4browser.models.WebTabElement
import com.belvovio.bit4browser.storage.BookmarksStorage
import com.belvovio.bit4browser.storage.ElementStorage
import com.belvovio.bit4browser.views.OpenedTabs

/**
 * Implements OnOpenedTabListener so that OpenedTabs, after setup(this), reports new, opened and
 * removed tabs and the tab-limit error back to this view.
 */
class Bit4Browser @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
): FrameLayout(context, attrs, defStyleAttr), OpenedTabs.OnOpenedTabListener {

    private val HTTPS_SCHEME = "https://"

    // the bar with the url
    private lateinit var sslLookButton: ImageButton
    private lateinit var webiconButton: ImageButton
    private lateinit var refreshButton: ImageButton
    private lateinit var cancelButton: ImageButton
    private lateinit var editTextAddress: EditText

    // the central area, with the webview or an overlay manager
    private lateinit var container: FrameLayout
    /**
     * The single external child that the overridden addView moves into container; it can be set
     * only once.
     */
    private var innerChild: View? = null
    private lateinit var gridHomepage: GridView
    /**
     * Nullable, but initializePageAdapter assigns it; the elvis there reuses an existing adapter
     * instead of replacing it.
     */
    private var homePageAdapter: WebHomepageAdapter? = null
    private lateinit var openedTabs: OpenedTabs

    // the bottom bar with close/next navigation and tab manager buttons
    private lateinit var tabSelectorOpener: ImageButton
    private lateinit var backBrowserButton: ImageButton
    private lateinit var forwardBrowserButton: ImageButton
    private lateinit var bookmarksButton: ImageButton
    private lateinit var shareButton: ImageButton

    // listeners
    private var browserNavigationListener: OnBrowserNavigationListener? = null
    private var actionsListener: OnActionsListener? = null

    // misc
    private val bookmarksStorage: ElementStorage
    /**
     * Index of the tab in OpenedTabs that is being viewed. NO_ID (-1) means none is selected;
     * onBackPressed restores NO_ID, while onRemoveTab sets 0 once the last tab closes.
     */
    private var currentPosition = View.NO_ID

    // this is the element currently loaded.
    // it is populated only if this came from homepage navigation
    private var currentLoadedElement: WebTabElement? = null

    // the homepage elements shown before the bookmarks
    private var homeTabs: List<WebTabElement>? = null

    /**
     * Navigation intents only; this view loads nothing itself and relies on the listener to drive
     * the content view.
     */
    interface OnBrowserNavigationListener {
        fun onLoadUrl(url: String)
        fun onRefreshingUrl()
        fun onCancelLoading()
        fun onBackButtonPressed()
        fun onForwardButtonPressed()
        fun onShareButtonPressed()
    }

    /**
     * Tab-level events. In the tab-selector handler, the element passed to onUpdatingWebTabElement
     * is then written back with updateAt, so any changes the listener makes to it are what the tab
     * manager keeps.
     */
    interface OnActionsListener {
        fun onOpeningWebTabElement(position: Int, webTabElement: WebTabElement?)
        fun onMaxNumberOfTabsError()
        fun onUpdatingWebTabElement(webTabElement: WebTabElement)
        fun onWebTabElementRemoved(position: Int)
    }

    /**
     * Order matters: addView(view) passes through the override below, and because the inflated
     * root carries R.id.rootBit4Browser it goes to super; any other id would touch container
     * before findViews assigns it. Every initialize step after that needs the views bound by
     * findViews.
     */
    init {
        bookmarksStorage = BookmarksStorage(context)
        val view = inflate(context, R.layout.home_browser_layout, null)
        addView(view)
        findViews(view)
        initializeAddressEditText()
        initializeOpenedTabs()
        initializePageAdapter()
        initializeNavigationButtons()
        updateNavigationButtons()
    }

    fun getBrowserNavigationListener(): OnBrowserNavigationListener? {
        return browserNavigationListener
    }

    fun setBrowserNavigationListener(browserNavigationListener: OnBrowserNavigationListener?) {
        this.browserNavigationListener = browserNavigationListener
    }

    fun getActionsListener(): OnActionsListener? {
        return actionsListener
    }

    fun setActionsListener(actionsListener: OnActionsListener?) {
        this.actionsListener = actionsListener
    }

    /**
     * True while the homepage grid is visible, which is what the focus, cancel and back handlers
     * treat as "no page loaded".
     */
    val isShowingLocalPage: Boolean
        get() = gridHomepage.visibility == View.VISIBLE

    val openedTabsCount: Int
        get() = openedTabs.openedTabsCount

    val isOpenedTabManagerVisible: Boolean
        get() = openedTabs.isVisible

    /**
     * Children declared inside this view in XML arrive here. Only the inflated root attaches
     * directly; any other child is moved into container, and its index and params arguments are
     * not passed on. A second such child throws.
     */
    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        if (child?.id != R.id.rootBit4Browser) {
            if (innerChild != null) {
                throw IllegalStateException("Bit4Browser can host only one direct child")
            } else {
                innerChild = child
                container.addView(innerChild)
            }
        } else {
            super.addView(child, index, params)
        }
    }

    private fun findViews(root: View) {
        gridHomepage = root.findViewById(R.id.gridHomepage)
        openedTabs = root.findViewById(R.id.openedTabs)

        tabSelectorOpener = root.findViewById(R.id.tabSelectorOpener)

        backBrowserButton = root.findViewById(R.id.backBrowserButton)
        forwardBrowserButton = root.findViewById(R.id.forwardBrowserButton)
        bookmarksButton = root.findViewById(R.id.bookmarksButton)
        shareButton = root.findViewById(R.id.shareButton)
        sslLookButton = root.findViewById(R.id.sslLook)
        webiconButton = root.findViewById(R.id.webicon)
        refreshButton = root.findViewById(R.id.refreshButton)
        cancelButton = root.findViewById(R.id.cancelButton)
        editTextAddress = root.findViewById(R.id.editText)

        container = root.findViewById(R.id.container)
    }

    /**
     * Any text change, including setText from code in the homepage click and onOpenTab, switches
     * the bar to its "editing" look: cancel shown, refresh, lock and web icon hidden.
     */
    private fun initializeAddressEditText() {
        editTextAddress.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // always show the cancel or the stop button
                refreshButton.visibility = View.GONE
                cancelButton.visibility = View.VISIBLE
                sslLookButton.visibility = View.GONE
                webiconButton.visibility = View.GONE
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        // Returns true for every action, so the IME never handles it itself; only GO loads the
        // typed text and sets the bookmark icon from whether storage already holds that exact
        // string. Clearing focus afterwards fires the focus listener below.
        editTextAddress.setOnEditorActionListener(object: TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    browserNavigationListener?.onLoadUrl(view.text.toString())
                    updateBookmarkButtonState(true, bookmarksStorage.exists(view.text.toString()))
                    hideKeyboard()

                    // change the buttons here
                    cancelButton.visibility = View.VISIBLE
                }
                editTextAddress.clearFocus()
                return true
            }
        })
        // On gaining focus the whole URL is selected so typing replaces it. On losing focus,
        // refresh is shown only when a page rather than the homepage is visible.
        editTextAddress.onFocusChangeListener = object: View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if (hasFocus) {
                    refreshButton.visibility = View.GONE
                    editTextAddress.selectAll()
                } else if (isShowingLocalPage) {
                    refreshButton.visibility = View.GONE
                    webiconButton.visibility = View.VISIBLE
                } else {
                    refreshButton.visibility = View.VISIBLE
                    webiconButton.visibility = View.GONE
                }
            }
        }
    }

    private fun initializeOpenedTabs() {
        openedTabs.setup(this)
        openedTabs.loadWebTabs()
    }

    /**
     * Clears currentLoadedElement, then attaches the grid adapter. A grid click is the only place
     * a loaded element is recorded, which later lets the bookmark button toggle that element
     * directly.
     */
    private fun initializePageAdapter() {
        currentLoadedElement = null
        homePageAdapter = homePageAdapter ?: WebHomepageAdapter(context)
        gridHomepage.adapter = homePageAdapter
        gridHomepage.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                currentLoadedElement = homePageAdapter?.getItem(position)
                if (currentLoadedElement != null) {
                    updateBookmarkButtonState(true, currentLoadedElement!!.isBookmark)
                    updateShareButtonState(true)
                    browserNavigationListener?.onLoadUrl(currentLoadedElement!!.url)
                    editTextAddress.setText(currentLoadedElement!!.url)
                    cancelButton.visibility = View.VISIBLE
                }
            }
        }

        // Removes the bookmark from storage and filters it out of the adapter's current list by
        // equality; homeTabs is left as is.
        homePageAdapter?.setAdapterTabElementChangedListener(object : WebHomepageAdapter.OnAdapterTabElementChangedListener {
            override fun onDeletingBookmark(bookmark: WebTabElement) {
                // remove it from db
                bookmarksStorage.delete(bookmark)

                // get rid of it from the adapter
                homePageAdapter?.tabs = homePageAdapter?.tabs?.filter { it != bookmark }
            }
        })
    }

    private fun initializeNavigationButtons() {
        backBrowserButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                browserNavigationListener?.onBackButtonPressed()
            }
        })
        forwardBrowserButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                browserNavigationListener?.onForwardButtonPressed()
            }
        })
        shareButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                browserNavigationListener?.onShareButtonPressed()
            }
        })

        // There are two paths. With an element from the homepage, the tap toggles that element's
        // bookmark state. Otherwise the typed address, if not blank, becomes a new element with an
        // empty title, which the listener may fill before it is added or, if its URL already
        // exists, deleted. Both paths rebuild the grid as homeTabs followed by all stored
        // bookmarks.
        bookmarksButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                if (currentLoadedElement != null) {
                    if (currentLoadedElement!!.isBookmark) {
                        bookmarksStorage.delete(currentLoadedElement!!)
                        currentLoadedElement!!.isBookmark = false
                        updateBookmarkButtonState(true, false)
                    } else {
                        // What is stored is the result of clone() with isBookmark set; it becomes the loaded
                        // element, so the next tap removes it.
                        val tmp = currentLoadedElement!!.clone()
                        tmp.isBookmark = true
                        bookmarksStorage.add(tmp)
                        currentLoadedElement = tmp
                        updateBookmarkButtonState(true, true)
                    }

                    // restore the adapter
                    homePageAdapter?.tabs = homeTabs.orEmpty() + bookmarksStorage.getAll()
                } else {
                    // is this a new bookmark?
                    if (!editTextAddress.text.isNullOrBlank()) {
                        val tmp = WebTabElement("", editTextAddress.text.toString())
                        actionsListener?.onUpdatingWebTabElement(tmp)
                        if (bookmarksStorage.exists(tmp.url)) {
                            bookmarksStorage.delete(tmp)
                            updateBookmarkButtonState(true, false)
                        } else {
                            tmp.isBookmark = true
                            bookmarksStorage.add(tmp)
                            updateBookmarkButtonState(true, true)
                        }

                        // restore the adapter
                        homePageAdapter?.tabs = homeTabs.orEmpty() + bookmarksStorage.getAll()
                    }
                }
            }
        })

        // When getOpenedTab returns null for currentPosition (for example NO_ID), the refresh is
        // skipped and the manager still opens.
        tabSelectorOpener.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // let the listener refresh the current tab before showing the manager
                Log.d("XXDDXX", "+++++++++++ updating tab position: " + currentPosition)
                val tmp = openedTabs.getOpenedTab(currentPosition)

                if (tmp != null) {
                    actionsListener?.onUpdatingWebTabElement(tmp)
                    openedTabs.updateAt(currentPosition, tmp)
                    Log.d("XXDDXX", "+++++++++++ onUpdatingWebTabElement item: " + tmp.title + " bmp is null: " + (tmp.webThumbnail == null))
                }
                // show the manager
                showOpenedTabManager()
            }
        })
        // Leaves the edit state. Refresh comes back only when a page is shown; the listener is
        // asked to stop loading.
        cancelButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                editTextAddress.clearFocus()
                cancelButton.visibility = View.GONE
                if (!isShowingLocalPage) refreshButton.visibility = View.VISIBLE
                webiconButton.visibility = View.GONE
                browserNavigationListener?.onCancelLoading()
            }
        })
        // A non-empty address is reloaded through onLoadUrl and then onRefreshingUrl is also
        // called, so the listener can receive both; an empty address gets only onRefreshingUrl.
        refreshButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                val url = editTextAddress.text.toString()
                if (url.isNotEmpty()) {
                    browserNavigationListener?.onLoadUrl(url)
                }
                editTextAddress.clearFocus()
                browserNavigationListener?.onRefreshingUrl()
            }
        })
    }

    fun updateNavigationButtons(url: String? = null) {
        refreshButton.visibility = View.GONE
        webiconButton.visibility = View.VISIBLE
        sslLookButton.visibility = View.GONE
        if (url != null) {
            if (url.lowercase().startsWith(HTTPS_SCHEME))
                sslLookButton.visibility = View.VISIBLE
            refreshButton.visibility = View.VISIBLE
            cancelButton.visibility = View.GONE
            webiconButton.visibility = View.GONE
        }
    }

    private fun hideKeyboard() {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(1, 0)
    }

    /**
     * Puts the bars into the homepage state: navigation icons reset, and back, forward, share and
     * bookmark disabled, with the bookmark unfilled.
     */
    private fun resetButtonsState() {
        updateNavigationButtons()
        updateBackBrowserButtonState(false)
        updateForwardBrowserButtonState(false)
        updateShareButtonState(false)
        updateBookmarkButtonState(false, false)
    }

    fun updateBackBrowserButtonState(isEnabled: Boolean) {
        updateButtonState(backBrowserButton, R.drawable.arrow_left_selector, isEnabled)
    }

    fun updateForwardBrowserButtonState(isEnabled: Boolean) {
        updateButtonState(forwardBrowserButton, R.drawable.arrow_right_selector, isEnabled)
    }

    fun updateShareButtonState(isEnabled: Boolean) {
        updateButtonState(shareButton, R.drawable.share_selector, isEnabled)
    }

    fun updateBookmarkButtonState(isEnabled: Boolean, isFilled: Boolean) {
        updateButtonState(bookmarksButton, R.drawable.bookmark_selector, isEnabled, isFilled, R.drawable.bookmark_filled)
    }

    /**
     * The base drawable is always set first, so a button that was filled returns to its outline
     * when isFilled is false. The filled drawable replaces it only when isFilled is true and
     * filledRes is non-null.
     */
    private fun updateButtonState(button: ImageButton, buttonDrawableRes: Int, isEnabled: Boolean, isFilled: Boolean = false, filledRes: Int? = null) {
        button.setImageDrawable(context.getDrawable(buttonDrawableRes))
        button.isEnabled = isEnabled
        if (isFilled && filledRes != null) {
            button.setImageDrawable(context.getDrawable(filledRes))
        }
    }

    fun updateRefreshButtonVisibility(isVisible: Boolean) {
        updateButtonVisibility(refreshButton, isVisible)
    }

    private fun updateButtonVisibility(button: ImageButton, isVisible: Boolean) {
        button.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Every call clears the loaded element and the tab selection, even when it returns false. From
     * the tab manager it closes the manager and shows the homepage; from a page it shows the
     * homepage and clears the address. On the homepage it returns false so the caller handles back
     * itself.
     */
    fun onBackPressed(): Boolean {
        currentLoadedElement = null
        currentPosition = View.NO_ID
        if (isOpenedTabManagerVisible) {
            hideOpenedTabManager()
            showHome()
            resetButtonsState()
            return true
        } else if (!isShowingLocalPage) {
            showHome()
            resetButtonsState()
            editTextAddress.text.clear()
            return true
        }
        return false
    }

    /**
     * Hides the hosted child but leaves the grid's visibility as it was.
     */
    fun showOpenedTabManager() {
        innerChild?.visibility = View.INVISIBLE
        openedTabs.show()
    }

    fun hideOpenedTabManager() {
        openedTabs.hide()
    }

    /**
     * INVISIBLE keeps the child's layout while the grid covers the area; hideHome only hides the
     * grid and does not make the child visible again.
     */
    fun showHome() {
        gridHomepage.visibility = View.VISIBLE
        innerChild?.visibility = View.INVISIBLE
    }

    fun hideHome() {
        gridHomepage.visibility = View.INVISIBLE
    }

    /**
     * A new tab starts on the homepage at the position OpenedTabs reported.
     */
    override fun onNewTab(position: Int, webTabElement: WebTabElement?) {
        currentPosition = position
        Log.d("XXDDXX", "+++++++++++ onNewTab() currentPosition: " + currentPosition)
        showHome()
    }

    /**
     * A homepage tab clears the address and shows the grid. Any other tab, including a null
     * element, sets the address text (which switches the bar to its editing look through the text
     * watcher) and leaves loading to the listener.
     */
    override fun onOpenTab(position: Int, webTabElement: WebTabElement?) {
        currentPosition = position
        Log.d("XXDDXX", "+++++++++++ onOpenTab() currentPosition: " + currentPosition)
        openedTabs.hide()
        if (webTabElement != null && webTabElement.isHomepage) {
            editTextAddress.text.clear()
            showHome()
        } else {
            editTextAddress.setText(webTabElement?.url)
            actionsListener?.onOpeningWebTabElement(position, webTabElement)
        }
    }

    override fun onMaxNumberOfTabsError() {
        actionsListener?.onMaxNumberOfTabsError()
    }

    /**
     * The listener is told first. Once no tabs remain, state falls back to position 0 with the
     * homepage showing.
     */
    override fun onRemoveTab(position: Int) {
        actionsListener?.onWebTabElementRemoved(position)
        if (openedTabs.openedTabsCount == 0) {
            currentLoadedElement = null
            currentPosition = 0
            openedTabs.hide()
            showHome()
        }
    }

    /**
     * Keeps the list so that later rebuilds after bookmark changes still put these first. For
     * example, 2 home tabs and 3 stored bookmarks give a 5-item grid with the home tabs leading.
     */
    fun loadHomePageTabs(tabs: List<WebTabElement>) {
        homeTabs = tabs
        val bookmarks = bookmarksStorage.getAll()

        homePageAdapter?.tabs = homeTabs.orEmpty() + bookmarks
    }

    fun getOpenedTab(position: Int): WebTabElement? {
        return openedTabs.getOpenedTab(position)
    }

}
