/*
 * Maps a ResultsMultiSignatureUiState to the look of a summary row. One exhaustive when picks a
 * border color, which animateColorAsState eases toward whenever the state changes. A second when
 * overrides the loading defaults for title, subtitle and icon. The results go to ResultItemBox,
 * together with the selection flags and the click callback, at full width and a fixed 72dp height.
 */
package com.belvovio.digitaldnang.view.signatures.results.composables

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.view.signatures.ResultsMultiSignatureUiState
import com.belvovio.digitaldnang.view.theming.DigitalDNATheme

/**
 * Uses SomeErrors(2), so the preview exercises the plural branch: since 2 > 1, the count is
 * formatted into the subtitle.
 */
@Preview
@Composable
private fun ResultsHeaderComponentPreview(){
    DigitalDNATheme {
        ResultsHeaderComponent(
            state = ResultsMultiSignatureUiState.SomeErrors(2),
            selectionMode = false,
            onItemChecked = {}
        )
    }
}
@Composable
fun ResultsHeaderComponent(
    modifier:Modifier = Modifier,
    state:ResultsMultiSignatureUiState,
    selectionMode: Boolean,
    selected: Boolean = false,
    onItemChecked: () -> Unit,
){
    // Used as an expression, this when must be exhaustive, so a new state needs a branch here and
    // in the when below. Errors and GenericError resolve to the same error color.
    val targetBackgroundColor = when(state){
        ResultsMultiSignatureUiState.Signing -> colorResource(id = R.color.multisign_result_signing)
        ResultsMultiSignatureUiState.Completed -> colorResource(id = R.color.multisign_result_signed)
        ResultsMultiSignatureUiState.Errors -> colorResource(id = R.color.multisign_result_error)
        is ResultsMultiSignatureUiState.SomeErrors -> colorResource(id = R.color.multisign_result_some_errors)
        is  ResultsMultiSignatureUiState.GenericError -> colorResource(id = R.color.multisign_result_error)
    }

    // On recomposition the color animates from its previous value to the new target instead of
    // jumping, so the border fades when the state moves, for example from Signing to Completed.
    val backgroundColor by animateColorAsState(targetBackgroundColor)
    // These loading texts and icon are defaults. Signing keeps them through its empty branch, and
    // every other branch overwrites all three.
    var msg = stringResource(id = R.string.signature_loading_message)
    var info  = stringResource(R.string.signature_loading_info_message)
    var drawable: Painter = painterResource(id = R.drawable.ic_loading)
    when(state){
        ResultsMultiSignatureUiState.Signing -> {}
        ResultsMultiSignatureUiState.Completed -> {
            msg = stringResource(id = R.string.signature_success_message)
            info = stringResource(id = R.string.signature_success_info_message)
            drawable = painterResource(id = R.drawable.ic_signature_success)
        }
        ResultsMultiSignatureUiState.Errors -> {
            msg = stringResource(id = R.string.signature_error_message)
            info = stringResource(id = R.string.signature_error_info_message)
            drawable = painterResource(id = R.drawable.ic_report_problem)
        }
        is ResultsMultiSignatureUiState.SomeErrors -> {
            msg = stringResource(id = R.string.multi_signature_some_errors_label)
            // Only counts above 1 take the formatted plural text. For example, 2 yields the string
            // with the count in it, while 1, and also 0 or less, yield the single-error text
            // without a number.
            info = if(state.numberOfErrors > 1){
                stringResource(R.string.multi_signature_some_errors_info, state.numberOfErrors)
            }else{
                stringResource(R.string.multi_signature_one_error_info)
            }
            drawable = painterResource(id = R.drawable.ic_sim_card_alert)
        }
        is ResultsMultiSignatureUiState.GenericError ->{
            // The message, info and icon are all replaced here.
            msg = stringResource(id = R.string.signature_error_message)
            // GenericError ends up with exactly the same texts, icon and color as Errors.
            info =  stringResource(id = R.string.signature_error_info_message)
            drawable = painterResource(id = R.drawable.ic_report_problem)
        }
    }
    // Only Signing turns on the progress indicator flag passed as loadingInProgress.
    val isSigning = state is ResultsMultiSignatureUiState.Signing
    // The caller's modifier comes first, and the width and the 72dp height are chained after it.
    val innerModifier = modifier
        .fillMaxWidth()
        .height(72.dp)

    // The animated color becomes the border, msg the title and info the subtitle. selected is
    // false unless the caller passes it.
    ResultItemBox(
        modifier = innerModifier,
        borderColor = backgroundColor,
        stateIcon = drawable,
        loadingInProgress = isSigning,
        title = msg,
        subtitle = info,
        selectionMode = selectionMode,
        selected = selected,
        onItemSelected = onItemChecked
    )
}
