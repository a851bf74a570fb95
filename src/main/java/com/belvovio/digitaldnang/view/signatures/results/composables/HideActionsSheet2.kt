/*
 * Closes the results actions bottom sheet and resets which list item it was opened for.
 */
package com.belvovio.digitaldnang.view.signatures.results.composables

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState

import com.belvovio.digitaldnang.view.signatures.ResultsListItemState

// Hides the actions sheet, then clears the selected item.
private suspend fun hideActionsSheet(
    actionsDialogState: ModalBottomSheetState,
    currentItem: MutableState<ResultsListItemState?>
) {
    actionsDialogState.hide()
    // Cleared only after hide returns, so the sheet keeps its item while it animates closed.
    currentItem.value = null
}
