/*
 * Shows the multi-signature home screen: the files chosen for signing, a segmented choice of
 * signature format, and a description of the chosen format. HomeMultiSignatureRoot collects the
 * view model's home UI state and passes it to HomeMultiSignatureScreen, along with the view
 * model's remove and signature-type callbacks. The screen frames the content with a back bar and a
 * sign button. HomeMultiSignatureContent decides which formats to offer from the PAdES flag and
 * keeps the selected index as local state. It reports the matching SignatureType upward on taps
 * and whenever the option set changes, while sign and back presses go straight to the caller.
 */
package com.belvovio.digitaldnang.view.signatures.home.composables

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.belvovio.bit4signtool.sign.models.SignatureConfiguration.SignatureType
import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.view.composables.DigitalDNATopBar
import com.belvovio.digitaldnang.view.composables.RoundedButton
import com.belvovio.digitaldnang.view.composables.SegmentedControl
import com.belvovio.digitaldnang.view.signatures.HomeMultiSignatureUiState
import com.belvovio.digitaldnang.view.signatures.MultiSignaturesViewModel
import com.belvovio.digitaldnang.view.signatures.extensions.includePAdESSignType
import com.belvovio.digitaldnang.view.signatures.models.SigningFileModel
import com.belvovio.digitaldnang.view.theming.DigitalDNATheme

/**
 * Stateful entry point bound to a MultiSignaturesViewModel. Everything below it takes plain state
 * and callbacks, so the previews can drive the screen without a view model.
 */
@Composable
fun HomeMultiSignatureRoot(
    viewModel: MultiSignaturesViewModel,
    onSignPressed: () -> Unit,
    onBackPressed: () -> Unit,
) {
    // homeUiState is collected with an explicit initial value, so until the first emission the
    // screen renders a SigningFileList built from its default arguments.
    val state = viewModel.homeUiState.collectAsState(initial = HomeMultiSignatureUiState.SigningFileList())
    // The method references are bound to this viewModel instance, so a removal or a type change
    // goes directly into the view model, whose new state comes back through homeUiState.
    HomeMultiSignatureScreen(
        state = state.value,
        onSignPressed = onSignPressed,
        onBackPressed = onBackPressed,
        onRemoveSigningFile = viewModel::removeSigningFile,
        onSignatureTypeChanged = viewModel::updateSignatureType,
    )
}

/**
 * Stateless frame: a back icon in the top bar, a sign button in the bottom bar, and the file list
 * and format choice in the body.
 */
@Composable
internal fun HomeMultiSignatureScreen(
    state: HomeMultiSignatureUiState,
    onSignPressed: () -> Unit,
    onBackPressed: () -> Unit,
    onRemoveSigningFile: (SigningFileModel) -> Unit,
    onSignatureTypeChanged: (SignatureType) -> Unit,
) {
    // The bars are drawn for every state; only the body depends on it.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        scaffoldState = rememberScaffoldState(),
        topBar = {
            DigitalDNATopBar(
                leftIcon = R.drawable.ic_back,
                leftAction = onBackPressed,
            )
        },
        bottomBar = {
            RoundedButton(
                modifier = Modifier.fillMaxWidth().padding(8.dp),
                label = R.string.sign,
                onClick = onSignPressed,
            )
        }
    ) { padding ->
        if (state is HomeMultiSignatureUiState.SigningFileList) {
            // Only the SigningFileList state has a body; any other state leaves the area between
            // the bars empty. The PAdES flag is recomputed from the current list on each
            // recomposition, so removing files can change which formats are offered. Only the
            // bottom inset is applied, which keeps the content above the sign button.
            HomeMultiSignatureContent(
                signingFiles = state.signingFiles,
                includePAdESSignature = state.signingFiles.includePAdESSignType(),
                modifier = Modifier.fillMaxSize().padding(bottom = padding.calculateBottomPadding()),
                onRemoveSigningFile = onRemoveSigningFile,
                onSignatureTypeChanged = onSignatureTypeChanged,
            )
        }
    }
}

/**
 * Whole-screen preview with one XML and one PDF file. The PAdES flag comes from
 * includePAdESSignType on this list, and the callbacks do nothing.
 */
@Preview
@Composable
private fun HomeMultiSignatureScreenPreview() {
    DigitalDNATheme {
        HomeMultiSignatureScreen(
            state = HomeMultiSignatureUiState.SigningFileList(
                signingFiles = mutableListOf(
                    SigningFileModel(
                        uri = Uri.EMPTY, weightInBytes = 2,
                        title = "File1.xml",
                        mimeType = "text/xml",
                    ),
                    SigningFileModel(
                        uri = Uri.EMPTY, weightInBytes = 45,
                        title = "File2.pdf",
                        mimeType = "application/pdf",
                    ),
                )
            ),
            onSignPressed = {},
            onBackPressed = {},
            onRemoveSigningFile = {},
            onSignatureTypeChanged = {},
        )
    }
}

/**
 * Keeps the selected format index itself; the caller learns the choice only through
 * onSignatureTypeChanged.
 */
@Composable
internal fun HomeMultiSignatureContent(
    signingFiles: List<SigningFileModel>,
    includePAdESSignature: Boolean,
    modifier: Modifier,
    onRemoveSigningFile: (SigningFileModel) -> Unit,
    onSignatureTypeChanged: (SignatureType) -> Unit,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // File rows come first, and removal requests are forwarded unchanged to
        // onRemoveSigningFile.
        ListFilesContent(
            items = signingFiles,
            onRemoveSigningFile = onRemoveSigningFile
        )

        Divider(
            color = colorResource(id = R.color.colorSecondary),
            modifier = Modifier
                .fillMaxWidth()
                .height(2.dp)
        )

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val grayColor = colorResource(R.color.gray)
            // mapOf keeps insertion order, so options.keys and options.values list in the same
            // order and a position in the segmented control points at the matching resource id.
            // With PAdES offered, position 1 is CAdES; without it, position 1 is XAdES.
            val options: Map<Int, String> = if (includePAdESSignature)
                mapOf(
                    R.string.radio_pades_title to stringResource(id = R.string.radio_pades_title),
                    R.string.radio_cades_title to stringResource(id = R.string.radio_cades_title),
                    R.string.radio_xades_title to stringResource(id = R.string.radio_xades_title),
                )
            else
                mapOf(
                    R.string.radio_cades_title to stringResource(id = R.string.radio_cades_title),
                    R.string.radio_xades_title to stringResource(id = R.string.radio_xades_title),
                )
            // Index into the options' keys. It starts at 0, the first option (PAdES when offered,
            // otherwise CAdES). remember is keyed on the option set, so the index goes back to 0
            // when the option set changes.
            val selected = remember(includePAdESSignature) { mutableStateOf(0) }
            // Taps and the launched report both go through this lambda, so the stored index, the
            // description and the reported type move together. The index is turned into a resource
            // id through the same key order as the labels, then into a SignatureType.
            val onItemSelection = { position: Int ->
                selected.value = position
                val id = options.keys.toList()[position]
                onSignatureTypeChanged(
                    when (id) {
                        // Any id other than PAdES or XAdES maps to CADES, so CAdES is the
                        // fallback.
                        R.string.radio_pades_title -> SignatureType.PADES
                        R.string.radio_xades_title -> SignatureType.XADES
                        else -> SignatureType.CADES
                    }
                )
            }
            // The type shown as chosen is the one used: reported at the start and whenever the
            // option set changes, as a tap reports it.
            LaunchedEffect(includePAdESSignature) { onItemSelection(selected.value) }
            Text(
                text = stringResource(id = R.string.title_activity_sign),
                color = grayColor,
                style = MaterialTheme.typography.subtitle1.copy(
                    fontWeight = FontWeight.W700,
                ),
            )
            // Keyed like the index, so the control shows the reset choice too.
            key(includePAdESSignature) {
                // The control receives the labels in key order and the shared onItemSelection; its
                // starting index comes from selected, which is 0 after each reset.
                SegmentedControl(
                    items = options.values.toList(),
                    modifier = Modifier.fillMaxWidth(),
                    defaultSelectedItemIndex = selected.value,
                    onItemSelection = onItemSelection
                )
            }
            // The index is used here without a bound check, and the reset to 0 keeps it in range.
            // With PAdES offered, choosing XAdES stores index 2; if the options then drop to two,
            // keys.toList()[2] would fail without the reset.
            Text(
                text = when (options.keys.toList()[selected.value]) {
                    R.string.radio_pades_title -> stringResource(id = R.string.radio_pades_description)
                    R.string.radio_xades_title -> stringResource(id = R.string.radio_xades_description)
                    else -> stringResource(id = R.string.radio_cades_description)
                },
                color = grayColor,
                style = MaterialTheme.typography.subtitle2.copy(
                    fontWeight = FontWeight.W400,
                )
            )
        }
    }
}

/**
 * Content preview with a PDF in the list and PAdES offered, so three formats show and the index
 * starts at PAdES.
 */
@Preview
@Composable
private fun HomeMultiSignatureContentPreview() {
    DigitalDNATheme {
        HomeMultiSignatureContent(
            signingFiles = mutableListOf(
                SigningFileModel(
                    uri = Uri.EMPTY, weightInBytes = 2,
                    title = "File1.xml",
                    mimeType = "text/xml",
                ),
                SigningFileModel(
                    uri = Uri.EMPTY, weightInBytes = 45,
                    title = "File2.pdf",
                    mimeType = "application/pdf",
                ),
            ),
            includePAdESSignature = true,
            modifier = Modifier.fillMaxSize(),
            onRemoveSigningFile = {},
            onSignatureTypeChanged = {},
        )
    }
}

/**
 * The same preview with the PDF replaced by JSON and PAdES not offered, so only CAdES and XAdES
 * show and the index starts at CAdES.
 */
@Preview
@Composable
private fun HomeMultiSignatureContentNoPdfPreview() {
    DigitalDNATheme {
        HomeMultiSignatureContent(
            signingFiles = mutableListOf(
                SigningFileModel(
                    uri = Uri.EMPTY, weightInBytes = 2,
                    title = "File1.xml",
                    mimeType = "text/xml",
                ),
                SigningFileModel(
                    uri = Uri.EMPTY, weightInBytes = 45,
                    title = "File2.json",
                    mimeType = "application/json",
                ),
            ),
            includePAdESSignature = false,
            modifier = Modifier.fillMaxSize(),
            onRemoveSigningFile = {},
            onSignatureTypeChanged = {},
        )
    }
}
