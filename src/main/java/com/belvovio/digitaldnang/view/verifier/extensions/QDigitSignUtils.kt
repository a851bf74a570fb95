/*
 * Maps a list of verified XML nodes to a pair of string and color resource ids for a status label.
 * Nodes are grouped by isCompleteStatusValid, and any invalid node gives an error label. Otherwise
 * the countersigners of every SignatureNode are checked recursively, so success comes back only
 * from a level that has no countersigners left. Timestamp wording is used only when every node at
 * that level is a TimeStamp.
 */
@file:JvmName("QDigitSignUtils")

package com.belvovio.digitaldnang.view.verifier.extensions

import com.belvovio.bit4signtool.verifiers.extensions.isCompleteStatusValid
import com.belvovio.bit4signtool.verifiers.nodes.SignatureNode
import com.belvovio.bit4signtool.verifiers.nodes.TimeStamp
import com.belvovio.bit4signtool.verifiers.nodes.XMLNode
import com.belvovio.digitaldnang.R

fun List<XMLNode>.getSignaturesStatusLabelResourcesId():Pair<Int,Int> {

    val allTimestamps =
        if (this.areAllTimestamps) true else false

    val splittedSignatures = this.groupBy {
        it.isCompleteStatusValid
    }
    val invalidSignatures = splittedSignatures[false] ?: listOf()
    val validSignatures = splittedSignatures[true] ?: listOf()
    return if (invalidSignatures.isNotEmpty()) {
        Pair(
            if (areAllTimestamps) {
                R.string.at_least_one_timestamp_is_not_valid
            }
            else {
                R.string.at_least_one_signature_are_invalid
            }
            ,R.color.verifier_error)
    } else {
        // all nodes are valid: the result depends on the countersignatures, if any
        val children = this
            .filterIsInstance<SignatureNode>()
            .filter {
                it.countersigners.isNotEmpty()
            }
            .flatMap {
                it.countersigners
            }
        if (children.isNotEmpty()) {
            children.getSignaturesStatusLabelResourcesId()
        } else {
            Pair(
                if (areAllTimestamps) R.string.all_timestamps_are_valid
                else R.string.all_signatures_are_valid,
                R.color.verifier_success)
        }
    }

}


/**
 * An empty list counts as all timestamps, since all returns true when there are no elements, so an
 * empty list yields the timestamp success label.
 */
val List<XMLNode>.areAllTimestamps: Boolean
    get() = all { it is TimeStamp }

val List<XMLNode>.areAllSignatures: Boolean
    get() = all { it is SignatureNode }
