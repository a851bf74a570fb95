/*
 * Builds the multi-signature results screen in Compose around a MultiSignaturesViewModel. The root
 * creates the shared UI state (sheet state, selection flags, picked row), asks the view model to
 * load the results, and hands these states to the top bar, the body and the actions sheet. The
 * screen draws the header and rows from the view model's results state and items. The sheet's
 * share and verify buttons send the picked item back to the view model. The small internal helpers
 * return the callbacks and constraint blocks that join these pieces.
 */
package com.belvovio.digitaldnang.view.signatures.results.composables

import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension
import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.view.signatures.MultiSignaturesViewModel
import com.belvovio.digitaldnang.view.signatures.ResultsListItemState
import com.belvovio.digitaldnang.view.signatures.ResultsMultiSignatureUiState
import com.belvovio.digitaldnang.view.signatures.models.SigningFileModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Results of the multi-signature: starts the signing of the files held by the view model and
 * shows the overall state, one row per file and, per row, a sheet of actions (share, verify).
 * In selection mode rows can be picked and shared together. The top bar
 * (ResultsMultiSignatureTopBar) has the selection button alone, so onBack is not shown.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ResultsMultiSignatureRoot(viewModel: MultiSignaturesViewModel, onBack: () -> Unit) {
    // Sheet show() and hide() suspend, so the click callbacks below launch them in this scope,
    // which is cancelled when the root leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // Starts hidden: onItemSelected shows it after setting currentItem, and each sheet button
    // hides it.
    val actionsDialogState = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden)
    // These states are held by the root and shared, and the top bar gets both flags. remember
    // keeps them across recompositions but not across activity recreation.
    val showSelectionButton = remember { mutableStateOf(false) }
    val selectionMode = remember { mutableStateOf(false) }
    // Placeholder until a row is picked, so the sheet content always has an item to draw. Its
    // SIGNING state keeps the verify button hidden.
    val currentItem = remember { mutableStateOf(emptyResultsItem()) }

    // Keyed on the view model: loading starts when the root enters composition, and again only if
    // a different view model is passed, not on every recomposition.
    LaunchedEffect(viewModel) { viewModel.onLoadResultsData() }

    val rootContent = ResultsMultiSignatureRootContent(
        viewModel, showSelectionButton, selectionMode, coroutineScope, actionsDialogState, currentItem
    )

    ModalBottomSheetLayout(
        sheetState = actionsDialogState,
        sheetContent = {
            ActionsDialogContent(
                currentItem.value,
                {
                    // Both actions use currentItem at click time, that is the row last picked, and
                    // then hide the sheet.
                    viewModel.onShareFile(currentItem.value)
                    coroutineScope.launch { actionsDialogState.hide() }
                },
                {
                    viewModel.onVerifyFile(currentItem.value)
                    coroutineScope.launch { actionsDialogState.hide() }
                },
                { coroutineScope.launch { actionsDialogState.hide() } }
            )
        }
    ) {
        // ResultsMultiSignatureTopBar returns a composable, which the trailing () invokes here.
        // The body gets the Scaffold padding so it is not drawn under the bar.
        Scaffold(
            topBar = { ResultsMultiSignatureTopBar(selectionMode, showSelectionButton)() }
        ) { paddingValues: PaddingValues ->
            rootContent(paddingValues)
        }
    }
}

/**
 * Header with the overall state, then the rows of the files.
 */
@Composable
fun ResultsMultiSignatureScreen(
    modifier: Modifier,
    viewModel: MultiSignaturesViewModel,
    selectionMode: Boolean,
    onItemSelected: (ResultsListItemState) -> Unit,
    onShowSelectionButtonChanged: (Boolean) -> Unit
) {
    // collectAsState recomposes this screen on every new results state.
    val uiState by viewModel.resultsUiState.collectAsState()
    val allSelected = viewModel.allItemsSelected.value

    // Selection (to share several files) makes sense once signing is over.
    LaunchedEffect(uiState) {
        // Re-runs for each new uiState: the button is hidden while the state is Signing and shown
        // for any other state. For example, Signing gives false, and the first state after signing
        // gives true.
        onShowSelectionButtonChanged(uiState !is ResultsMultiSignatureUiState.Signing)
    }

    LazyColumn(
        modifier = modifier.padding(horizontal = 16.dp),
        contentPadding = PaddingValues(vertical = 16.dp)
    ) {
        item {
            // The header checkbox passes the opposite of allSelected as read in this composition:
            // false when every row is selected, true otherwise.
            ResultsHeaderComponent(
                modifier = Modifier.padding(bottom = 16.dp),
                state = uiState,
                selectionMode = selectionMode,
                selected = allSelected,
                onItemChecked = { viewModel.toggleAllItems(!allSelected) }
            )
        }
        // Rows are keyed by uuid so each keeps its identity when the list changes, and Compose
        // requires these keys to be unique. The first callback goes to selectItem, the second
        // opens the actions sheet through onItemSelected.
        items(viewModel.resultsItemsState, key = { it.uuid }) { item ->
            ResultsListItemComponent(
                Modifier
                    .fillMaxWidth()
                    .padding(bottom = 12.dp),
                item,
                selectionMode,
                { viewModel.selectItem(item) },
                { onItemSelected(item) }
            )
        }
    }
}

/**
 * Actions on one file: share it, verify it (signed files only) or close the sheet.
 */
@Composable
fun ActionsDialogContent(
    item: ResultsListItemState,
    onShare: () -> Unit,
    onVerify: () -> Unit,
    onCancel: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
    ) {
        // Long titles stay on one line and end in an ellipsis.
        Text(
            text = item.signingFile.title,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp),
            color = colorResource(id = R.color.gray),
            style = MaterialTheme.typography.subtitle2,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        Divider()
        // Button labels are fixed composable lambdas from
        // ResultsMultiSignatureComposableSingletons, the same for every item.
        TextButton(onClick = onShare, modifier = Modifier.fillMaxWidth(),
            content = ResultsMultiSignatureComposableSingletons.lambda_1)
        // Verify is offered only for a signed file, so the placeholder item never shows it.
        if (item.state == ResultsListItemState.State.SIGNED) {
            Divider()
            TextButton(onClick = onVerify, modifier = Modifier.fillMaxWidth(),
                content = ResultsMultiSignatureComposableSingletons.lambda_2)
        }
        Divider()
        TextButton(onClick = onCancel, modifier = Modifier.fillMaxWidth(),
            content = ResultsMultiSignatureComposableSingletons.lambda_3)
    }
}

/**
 * Placeholder for the item of the actions sheet before a row is picked.
 */
internal fun emptyResultsItem() = ResultsListItemState(
    state = ResultsListItemState.State.SIGNING,
    signingFile = SigningFileModel(Uri.EMPTY, "", "", 0L)
)

/**
 * The list fills the space above the selection bar.
 */
internal fun referenceConstraints(selection: ConstrainedLayoutReference): ConstrainScope.() -> Unit = {
    top.linkTo(parent.top)
    start.linkTo(parent.start)
    end.linkTo(parent.end)
    bottom.linkTo(selection.top)
    width = Dimension.fillToConstraints
    height = Dimension.fillToConstraints
}

/**
 * The selection bar sits at the bottom, across the whole width.
 */
internal fun fillWidthConstraints(): ConstrainScope.() -> Unit = {
    start.linkTo(parent.start)
    end.linkTo(parent.end)
    bottom.linkTo(parent.bottom)
    width = Dimension.fillToConstraints
}

/**
 * Opens the actions sheet for the picked row.
 */
@OptIn(ExperimentalMaterialApi::class)
internal fun onItemSelected(
    coroutineScope: CoroutineScope,
    actionsDialogState: ModalBottomSheetState,
    currentItem: MutableState<ResultsListItemState>
): (ResultsListItemState) -> Unit = { item ->
    currentItem.value = item
    coroutineScope.launch { actionsDialogState.show() }
}

/**
 * Returns a setter of the shared flag, with the shape the screen's onShowSelectionButtonChanged
 * takes; the top bar reads that flag.
 */
internal fun showSelectionButtonChanged(showSelectionButton: MutableState<Boolean>): (Boolean) -> Unit = {
    showSelectionButton.value = it
}

/**
 * Outside selection mode: share every file. In selection mode: share the selected ones and leave
 * the mode.
 */
internal fun onSelectionButtonClick(
    viewModel: MultiSignaturesViewModel,
    selectionMode: MutableState<Boolean>
): () -> Unit = {
    viewModel.onShareFiles(selectionMode.value)
    selectionMode.value = false
}

/**
 * The RowScope receiver means this can only be called inside a Row, such as a button's content. It
 * picks R.string.share_uppercase in selection mode and R.string.share otherwise.
 */
@Composable
internal fun RowScope.selectionButtonLabel(selectionMode: MutableState<Boolean>) {
    Text(
        text = stringResource(id = if (selectionMode.value) R.string.share_uppercase else R.string.share),
        color = colorResource(id = R.color.gray),
        style = MaterialTheme.typography.button
    )
}
