/*
 * Models one results-list row: a file, its signing progress, and either its output path or its
 * error.
 */
package com.belvovio.digitaldnang.view.signatures

import com.belvovio.digitaldnang.view.signatures.models.SigningFileModel
import java.util.UUID

data class ResultsListItemState(
    val uuid: UUID = UUID.randomUUID(),
    val state: State,
    val selected: Boolean = false,
    val signingFile: SigningFileModel,
    val signedFilePath: String? = null,
    val errorMessage: String? = null
) {
    enum class State { SIGNING, SIGNED, ERROR }
}
