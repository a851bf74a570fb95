/*
 * Draws one row of a lazy results list from an index as a callable object. The index picks the
 * item from the fixed list, and the item is drawn by ResultsListItemComponent with the shared
 * selectionMode flag.
 */
package com.belvovio.digitaldnang.view.signatures.results.composables

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.belvovio.digitaldnang.view.signatures.ResultsListItemState

internal class ResultsMultiSignatureItemContent(
    val items: List<ResultsListItemState>,
    val selectionMode: Boolean,
    val onItemChecked: (ResultsListItemState) -> Unit,
    val onActionsPressed: (ResultsListItemState) -> Unit
) :
    @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val item = items[index]
        // Both lambdas capture this item, so callbacks receive the tapped row's state rather than
        // an index; each row gets 12dp bottom spacing.
        ResultsListItemComponent(
            Modifier.padding(bottom = 12.dp),
            item,
            selectionMode,
            { onItemChecked(item) },
            { onActionsPressed(item) })
    }
}
