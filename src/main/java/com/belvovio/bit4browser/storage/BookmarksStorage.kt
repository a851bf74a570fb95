package com.belvovio.bit4browser.storage

import android.content.Context
import android.content.Intent
import com.belvovio.bit4browser.models.WebTabElement

/**
 * The browser's bookmarks. Each change is also announced inside the app with the broadcasts
 * "com.belvovio.digitaldnang.ADD_BOOMARK_ACTION" and "...REMOVE_BOOKMARK_ACTION", carrying the
 * bookmark in the "bookamrk" extra, so the home screen can add or remove its bookmark widgets.
 */
class BookmarksStorage(context: Context) : PreferencesStorage(context, PREFERENCES_NAME, KEY) {

    override fun restore(title: String, url: String): WebTabElement =
        WebTabElement(title, url).apply { isBookmark = true }

    override fun onAdded(element: WebTabElement) = announce(ACTION_ADD, element)

    override fun onDeleted(element: WebTabElement) = announce(ACTION_REMOVE, element)

    private fun announce(action: String, element: WebTabElement) {
        // Only title and url travel: thumbnails would make the broadcast needlessly large.
        val bookmark = WebTabElement(element.title, element.url).apply { isBookmark = true }
        val intent = Intent(action)
            .setPackage(appContext.packageName)
            .putExtra(EXTRA_BOOKMARK, bookmark)
        try {
            appContext.sendBroadcast(intent)
        } catch (e: RuntimeException) {
            // A failed notification leaves the stored bookmarks as they are.
        }
    }

    companion object {
        private const val PREFERENCES_NAME = "bit4browser_bookmarks"
        private const val KEY = "bookmarks"
        const val ACTION_ADD = "com.belvovio.digitaldnang.ADD_BOOMARK_ACTION"
        const val ACTION_REMOVE = "com.belvovio.digitaldnang.REMOVE_BOOKMARK_ACTION"
        const val EXTRA_BOOKMARK = "bookamrk"
    }
}
