/*
 * Maps a list index to the content type of that item; out-of-range indexes throw.
 */
package com.belvovio.digitaldnang.view.signatures.results.composables

private class ItemContentTypeLookup(val contentType: (Any) -> Any?, val items: List<Any>) :
    (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
