/*
 * Keeps the elements as one JSON array string under a key in a private preferences file. Each read
 * parses the whole list, and each change rewrites it. Subclasses decide how a saved title and url
 * become an element through restore. They learn of each change through onAdded and onDeleted,
 * which are called after the write and outside the lock.
 */
package com.belvovio.bit4browser.storage

import android.content.Context
import android.content.SharedPreferences
import com.belvovio.bit4browser.models.WebTabElement
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * An [ElementStorage] kept in SharedPreferences as a JSON list of titles and urls. Every instance
 * on the same preferences file sees the same data.
 */
abstract class PreferencesStorage(
    context: Context,
    preferencesName: String,
    private val key: String
) : ElementStorage {

    protected val appContext: Context = context.applicationContext ?: context

    private val preferences: SharedPreferences =
        appContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)

    /** Builds a stored element back from its saved title and url. */
    protected open fun restore(title: String, url: String): WebTabElement = WebTabElement(title, url)

    protected open fun onAdded(element: WebTabElement) {}

    protected open fun onDeleted(element: WebTabElement) {}

    override fun exists(url: String): Boolean = read().any { it.url == url }

    override fun add(element: WebTabElement) {
        // An element without a url is ignored, since the url is what identifies it.
        val url = element.url ?: return
        synchronized(LOCK) {
            // Dropping the same url before appending keeps one entry per url and moves a re-added
            // element to the end.
            val elements = read().filterNot { it.url == url } + element
            write(elements)
        }
        onAdded(element)
    }

    override fun delete(element: WebTabElement) {
        val url = element.url ?: return
        val removed: List<WebTabElement>
        synchronized(LOCK) {
            val elements = read()
            removed = elements.filter { it.url == url }
            // When nothing matches, there is no write and no onDeleted call.
            if (removed.isEmpty()) return
            write(elements - removed.toSet())
        }
        // Each removed entry is an element rebuilt through restore, not the argument passed in.
        removed.forEach { onDeleted(it) }
    }

    override fun getAll(): List<WebTabElement> = read()

    private fun read(): List<WebTabElement> {
        val json = preferences.getString(key, null) ?: return emptyList()
        return try {
            val array = JSONArray(json)
            (0 until array.length()).map { index ->
                val item = array.getJSONObject(index)
                // Only the title and url survive a round trip. A missing field reads as an empty
                // string.
                restore(item.optString(TITLE, ""), item.optString(URL, ""))
            }
        } catch (e: JSONException) {
            // Unparseable data reads as an empty list, and the next add then overwrites it.
            emptyList()
        }
    }

    private fun write(elements: List<WebTabElement>) {
        val array = JSONArray()
        elements.forEach {
            array.put(JSONObject().put(TITLE, it.title ?: "").put(URL, it.url ?: ""))
        }
        // apply updates the in-memory value at once, so the next read sees it, and writes to disk
        // in the background.
        preferences.edit().putString(key, array.toString()).apply()
    }

    private companion object {
        const val TITLE = "title"
        const val URL = "url"
        /**
         * One lock shared by every instance, so read-modify-write cycles cannot interleave and
         * lose a change.
         */
        val LOCK = Any()
    }
}
