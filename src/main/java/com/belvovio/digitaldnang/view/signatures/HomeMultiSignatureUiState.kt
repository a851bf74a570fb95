/*
 * Screen state that holds the signing files. The default random uuid keeps states with equal files
 * unequal.
 */
package com.belvovio.digitaldnang.view.signatures

import com.belvovio.digitaldnang.view.signatures.models.SigningFileModel
import java.util.UUID

sealed class HomeMultiSignatureUiState {
    data class SigningFileList(
        val uuid: UUID = UUID.randomUUID(),
        val signingFiles: List<SigningFileModel> = emptyList()
    ): HomeMultiSignatureUiState()
}
