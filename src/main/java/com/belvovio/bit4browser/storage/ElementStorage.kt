package com.belvovio.bit4browser.storage

import com.belvovio.bit4browser.models.WebTabElement

/**
 * A persistent list of web elements, identified by url.
 */
interface ElementStorage {

    /** True when an element with this url is stored. */
    fun exists(url: String): Boolean

    /** Stores the element, replacing a stored one with the same url. */
    fun add(element: WebTabElement)

    /** Removes the stored elements with the element's url. */
    fun delete(element: WebTabElement)

    /** The stored elements, oldest first. */
    fun getAll(): List<WebTabElement>
}
