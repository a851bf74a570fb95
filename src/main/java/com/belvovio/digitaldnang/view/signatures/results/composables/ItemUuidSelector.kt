/*
 * Stateless singleton that returns a results list item's uuid, exposed as Any rather than its own
 * type.
 */
package com.belvovio.digitaldnang.view.signatures.results.composables

import com.belvovio.digitaldnang.view.signatures.ResultsListItemState

private object ItemUuidSelector : (ResultsListItemState) -> Any {
    override fun invoke(resultsListItemState: ResultsListItemState) = resultsListItemState.uuid
}
