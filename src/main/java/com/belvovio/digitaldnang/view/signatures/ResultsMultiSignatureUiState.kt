/*
 * Overall status of a multi-file signing run: in progress, all done, some failed with a count, all
 * failed, or an error with a message.
 */
package com.belvovio.digitaldnang.view.signatures

sealed class ResultsMultiSignatureUiState {
    object Signing : ResultsMultiSignatureUiState()
    object Completed : ResultsMultiSignatureUiState()
    data class SomeErrors(val numberOfErrors: Int) : ResultsMultiSignatureUiState()
    object Errors : ResultsMultiSignatureUiState()
    data class GenericError(val message: String) : ResultsMultiSignatureUiState()
}
