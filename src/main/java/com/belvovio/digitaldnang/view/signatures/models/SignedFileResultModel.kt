/*
 * Outcome of one signing attempt: the signed file path on success, or a message and an exception
 * on failure.
 */
package com.belvovio.digitaldnang.view.signatures.models

data class SignedFileResultModel(
    val signingFileModel: SigningFileModel,
    val signedFile: String?,
    val errorMessage: String? = null,
    val exception: Exception? = null
)
