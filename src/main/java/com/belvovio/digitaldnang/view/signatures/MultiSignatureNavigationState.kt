/*
 * Screens the activity can show. Only FatalError carries data: the message shown before closing.
 */
package com.belvovio.digitaldnang.view.signatures

sealed class MultiSignatureNavigationState {
    object Home: MultiSignatureNavigationState()

    object Results: MultiSignatureNavigationState()

    data class FatalError(val errorMessage: String): MultiSignatureNavigationState()
}
