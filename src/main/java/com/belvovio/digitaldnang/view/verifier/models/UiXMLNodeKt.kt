@file:JvmName("UiXMLNodeKt")

package com.belvovio.digitaldnang.view.verifier.models

// falls back to the parent's filename when the node has none
private fun getFilename(item: UiXMLNode): String {
    var filename: String? = item.node.filename
    if (filename == null) {
        filename = if (item.parent != null) {
            // Recurses through every ancestor; if none has a filename, the result is an empty
            // string.
            getFilename(item.parent!!)
        } else {
            ""
        }
    }
    return filename
}
