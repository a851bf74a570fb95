/*
 * Lays out the multi-signature results screen as a ConstraintLayout, with the results content
 * placed against a fixed-height bar that holds a single text button. The class keeps the view
 * model, coroutine scope, bottom sheet state and three mutable states given by its creator, and
 * passes them to helper functions that build the constraints, callbacks and button label. Because
 * selectionMode.value is read during composition, the content recomposes when that state changes.
 */
package com.belvovio.digitaldnang.view.signatures.results.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout

import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.view.signatures.MultiSignaturesViewModel
import com.belvovio.digitaldnang.view.signatures.ResultsListItemState

import kotlinx.coroutines.CoroutineScope

/**
 * Multisignatures results root content
 */
internal class ResultsMultiSignatureRootContent(
    private val viewModel: MultiSignaturesViewModel,
    private val showSelectionButton: MutableState<Boolean>,
    private val selectionMode: MutableState<Boolean>,
    private val coroutineScope: CoroutineScope,
    private val actionsDialogState: ModalBottomSheetState,
    private val currentItem: MutableState<ResultsListItemState>
) {

    /**
     * As an operator, the instance is called like a function with the outer padding; only the
     * bottom padding is applied, so top and side insets are ignored here.
     */
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        /**
         * Constraint layout of the root screen for multi-signatures results
         */
        ConstraintLayout(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    bottom = paddingValues.calculateBottomPadding(),
                )
        ) {
            // The two references let the content be constrained relative to the selection bar.
            val (content, selection) = createRefs()

            // The item callback is rebuilt on every recomposition, while the selection-button
            // callback is remembered and keyed on the showSelectionButton state object, so it
            // keeps one instance until that object changes.
            ResultsMultiSignatureScreen(
                modifier = Modifier.constrainAs(content, referenceConstraints(selection)),
                viewModel = viewModel,
                selectionMode = selectionMode.value,
                onItemSelected = onItemSelected(coroutineScope, actionsDialogState, currentItem),
                onShowSelectionButtonChanged = remember(showSelectionButton) { showSelectionButtonChanged(showSelectionButton) }
            )

            // The bar always spans the full width at 62 dp, whatever the selection state.
            Row(
                modifier = Modifier
                    .constrainAs(selection, fillWidthConstraints())
                    .fillMaxWidth()
                    .height(62.dp)
                    .background(colorResource(R.color.light_gray)),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The click handler gets both the view model and the selectionMode state, so the
                // handler can read or change the mode.
                TextButton(
                    onClick = onSelectionButtonClick(viewModel, selectionMode)
                ) {
                    // The label is chosen from the selectionMode state, not from a fixed string.
                    selectionButtonLabel(selectionMode)
                }
            }
        }
    }
}
