/*
 * Maps a list index to the key of the item there; out-of-range indexes throw.
 */
package com.belvovio.digitaldnang.view.signatures.results.composables

private class ItemKeyLookup(val key: (Any) -> Any, val items: List<Any>) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
