/*
 * Two preview UI states, each wrapping a signature configuration; observers tell signing from an
 * update only by which subclass arrives.
 */
package com.belvovio.digitaldnang.view.viewmodels

import com.belvovio.bit4signtool.sign.models.SignatureConfiguration

sealed class FilePreviewUiStateModel {

    class StateForSigningModel(val configuration: SignatureConfiguration) :
            FilePreviewUiStateModel()

    class StateForUpdateModel(val configuration: SignatureConfiguration) :
            FilePreviewUiStateModel()
}
