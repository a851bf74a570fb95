/*
 * Pairs an XMLNode with mutable display state: expansion, visibility, color and a parent link.
 */
package com.belvovio.digitaldnang.view.verifier.models

import com.belvovio.bit4signtool.verifiers.nodes.XMLNode

data class UiXMLNode(
    val node: XMLNode,
    var isExpanded:Boolean = false,
    var usedColor:Int? = null,
    var parent: UiXMLNode? = null,
    var isVisible:Boolean = false
)
