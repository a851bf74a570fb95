/*
 * Draws the app top bar for the multi-signature results screen, with a right button that toggles
 * selection mode; both flags come from MutableState shared with the caller.
 */
package com.belvovio.digitaldnang.view.signatures.results.composables

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.view.composables.DigitalDNATopBar

internal class ResultsMultiSignatureTopBar(
    val selectionMode: MutableState<Boolean>,
    val showSelectionButton: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Shows the unselect icon while selection mode is on and the select icon while it is off.
        val icon =
            if (selectionMode.value) R.drawable.ic_unselect else R.drawable.ic_select
        // Reading both states here recomposes the bar whenever either one changes.
        DigitalDNATopBar(
            rightIcon = if (showSelectionButton.value) icon else null,
            rightAction = { selectionMode.value = !selectionMode.value }
        )
    }
}
