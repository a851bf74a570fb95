/*
 * Renders a height-capped, scrollable list of files picked for signing. A header with a label and
 * the file count stays pinned at the top while the rows scroll beneath it. Each row shows an icon,
 * title, type, formatted size and, when allowed, a remove icon. ListFilesContent gives each row a
 * delete lambda bound to that row's item, so removals go up through onRemoveSigningFile and the
 * list changes only when the caller passes new items. The previews draw each piece with sample
 * data inside DigitalDNATheme.
 */
package com.belvovio.digitaldnang.view.signatures.home.composables

import androidx.annotation.StringRes
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.extensions.toFormattedFileSize
import com.belvovio.digitaldnang.view.composables.modifiers.coloredShadow
import com.belvovio.digitaldnang.view.signatures.models.SigningFileModel
import com.belvovio.digitaldnang.view.theming.DigitalDNATheme

/**
 * The opt-in is required because stickyHeader is marked experimental in the foundation library.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ListFilesContent(
    modifier: Modifier = Modifier,
    items: List<SigningFileModel>,
    onRemoveSigningFile: (SigningFileModel) -> Unit
) {
    // heightIn caps the list at 280dp, so a long list scrolls inside that box instead of pushing
    // later content down.
    LazyColumn(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(max = 280.dp)
    ) {
        // The spacer sits inside the sticky header, so the 8dp gap stays pinned along with the
        // header.
        stickyHeader {
            ListFilesHeader(count = items.size)
            Spacer(modifier = Modifier.height(8.dp))
        }
        // showDeleteButton is true only when there are at least two items, so a lone file shows no
        // remove icon; with two files both rows show one.
        items(items) { item ->
            ListFileItem(
                item,
                showDeleteButton = items.size > 1,
                onDelete = { onRemoveSigningFile(item) }
            )
        }
    }
}

@Preview
@Composable
private fun ListFilesContentPreview() {
    DigitalDNATheme {
        ListFilesContent(
            items = List(10) {
                SigningFileModel(
                    uri = android.net.Uri.EMPTY,
                    title = "file_$it.pdf",
                    mimeType = "application",
                    weightInBytes = 123456789L
                )
            },
            onRemoveSigningFile = {}
        )
    }
}

/**
 * labelId defaults to the multi-signature header text, and count is passed as the format argument
 * of the n_file string.
 */
@Composable
fun ListFilesHeader(@StringRes labelId: Int = R.string.multi_signature_files_header_label, count: Int) {
    // The shadow comes before the background so it is drawn behind the gray bar, and the padding
    // comes after the background so the gray fills the full 32dp bar while the text is inset 8dp.
    val modifier = Modifier
        .fillMaxWidth()
        .height(32.dp)
        .coloredShadow(
            color = Color.Black,
            alpha = 0.8f,
            shadowRadius = 10.dp,
        )
        .background(colorResource(id = R.color.light_gray))
        .padding(horizontal = 8.dp)
    val label = stringResource(id = labelId)
    val gray = colorResource(id = R.color.gray)
    Row(
        modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the label take all spare width, which pushes the count text to the end
        // of the row.
        Text(
            modifier = Modifier.weight(1f),
            text = label,
            color = gray,
            style = MaterialTheme.typography.subtitle1
        )
        Text(
            text = stringResource(R.string.n_file, count),
            color = colorResource(id = R.color.gray),
            style = MaterialTheme.typography.subtitle1
        )
    }
}

@Preview
@Composable
private fun ListFilesHeaderPreview() {
    DigitalDNATheme {
        ListFilesHeader(count = 10)
    }
}

@Composable
private fun ListFileItem(
    item: SigningFileModel,
    showDeleteButton: Boolean,
    onDelete: () -> Unit
) {
    // IntrinsicSize.Max gives the row a fixed height equal to its tallest child, which the
    // fillMaxHeight box further down needs in order to stretch to that height.
    val modifier = Modifier
        .fillMaxWidth()
        .height(IntrinsicSize.Max)
        .padding(8.dp)
    Row(
        modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        val gray = colorResource(id = R.color.gray)
        // The clip comes before the background, so the gray fill is painted as a 43dp circle
        // behind the file image.
        val iconModifier = Modifier
            .size(43.dp)
            .clip(CircleShape)
            .background(gray)
        Box(
            modifier = iconModifier,
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_file),
                contentDescription = null,
                modifier = Modifier.padding(8.dp)
            )
        }
        // weight(1f) lets the title and type column absorb the spare width, keeping the size and
        // remove icon at the row's end.
        val textModifier = Modifier
            .padding(horizontal = 8.dp)
            .weight(1f)
        Column(
            textModifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = item.title,
                color = gray,
                style = MaterialTheme.typography.subtitle1.copy(fontWeight = FontWeight.W600)
            )
            Text(
                text = item.mimeType,
                color = gray,
                style = MaterialTheme.typography.subtitle2.copy(fontWeight = FontWeight.W400)
            )
        }
        val fillHeightModifier = Modifier.fillMaxHeight()
        // Filling the row height with BottomCenter alignment puts the size text level with the
        // bottom of the text column rather than centered.
        Box(
            modifier = fillHeightModifier,
            contentAlignment = Alignment.BottomCenter
        ) {
            Text(
                text = item.weightInBytes.toFormattedFileSize(),
                color = gray,
                style = MaterialTheme.typography.subtitle2.copy(fontWeight = FontWeight.W400)
            )
        }
        if (showDeleteButton) {
            // The padding comes first, so the icon is an 8dp square inset by 8dp, and because
            // clickable follows size it reacts only to taps on that 8dp square.
            val cancelDeleteModifier = Modifier
                .padding(8.dp)
                .size(8.dp)
                .clickable { onDelete() }
            Icon(
                painter = painterResource(id = R.drawable.ic_cancel),
                contentDescription = null,
                modifier = cancelDeleteModifier,
                tint = gray
            )
        }
    }
}

@Preview
@Composable
private fun ListFileItemPreview() {
    DigitalDNATheme {
        // The sample title mixes Latin and CJK characters, and 123456 bytes goes through
        // toFormattedFileSize as a real row's size would.
        ListFileItem(
            item = SigningFileModel(
                uri = android.net.Uri.EMPTY,
                title = "doc夾ument.bmp",
                mimeType = "image/bmp",
                weightInBytes = 123456L
            ),
            showDeleteButton = true,
            onDelete = {}
        )
    }
}

@Preview
@Composable
private fun ListFileItemNoDeleteButtonPreview() {
    DigitalDNATheme {
        // With showDeleteButton false the row looks as it does when it is the only file in the
        // list.
        ListFileItem(
            item = SigningFileModel(
                uri = android.net.Uri.EMPTY,
                title = "doc夾ument.bmp",
                mimeType = "image/bmp",
                weightInBytes = 123456L
            ),
            showDeleteButton = false,
            onDelete = {}
        )
    }
}
