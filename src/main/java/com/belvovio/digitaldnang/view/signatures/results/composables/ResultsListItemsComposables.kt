/*
 * Renders one row of the signature results list from a ResultsListItemState. Its SIGNING, SIGNED
 * or ERROR value picks an animated border color, an icon and a status text, and the signing file's
 * title becomes the row title. The selection and actions callbacks go straight through to
 * ResultItemBox, with the caller's modifier unchanged.
 */
package com.belvovio.digitaldnang.view.signatures.results.composables

import androidx.compose.animation.animateColorAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.view.signatures.ResultsListItemState
import com.belvovio.digitaldnang.view.theming.DigitalDNATheme

@Preview
@Composable
private fun ResultsListItemComponentPreview(){
    DigitalDNATheme {
    }
}
@Composable
fun ResultsListItemComponent(
    modifier:Modifier = Modifier,
    resultState: ResultsListItemState,
    selectionMode: Boolean,
    onItemChecked: () -> Unit,
    onActionsPressed: () -> Unit,
){
    // Each enum value maps to the same color resource the header uses for the matching state. At
    // item level there is no partial-error color.
    val targetColor = when(resultState.state){
        ResultsListItemState.State.SIGNING -> colorResource(id = R.color.multisign_result_signing)
        ResultsListItemState.State.SIGNED -> colorResource(id = R.color.multisign_result_signed)
        ResultsListItemState.State.ERROR -> colorResource(id = R.color.multisign_result_error)
    }

    val backgroundColor by animateColorAsState(targetColor)
    // The loading text and icon are defaults that SIGNING keeps through its empty branch.
    var msg = stringResource(id = R.string.signature_loading_message)
    var drawable: Painter = painterResource(id = R.drawable.ic_loading)
    when(resultState.state){
        ResultsListItemState.State.SIGNING -> {}
        ResultsListItemState.State.SIGNED -> {
            msg = stringResource(id = R.string.signature_success_message)
            drawable = painterResource(id = R.drawable.ic_signature_success)
        }
        ResultsListItemState.State.ERROR -> {
            // A per-item error message from the state takes priority. Only when it is null does
            // the generic error text appear.
            msg = resultState.errorMessage ?: stringResource(id = R.string.signature_error_message)
            drawable = painterResource(id = R.drawable.ic_report_problem)
        }
    }
    // Unlike the header, the row uses the file title as its title and the status text as its
    // subtitle, and it also wires the actions callback.
    ResultItemBox(
        modifier = modifier,
        borderColor = backgroundColor,
        stateIcon = drawable,
        loadingInProgress = resultState.state == ResultsListItemState.State.SIGNING,
        title = resultState.signingFile.title,
        subtitle = msg,
        selectionMode = selectionMode,
        selected = resultState.selected,
        onItemSelected = onItemChecked,
        onActionsPressed = onActionsPressed
    )
}
