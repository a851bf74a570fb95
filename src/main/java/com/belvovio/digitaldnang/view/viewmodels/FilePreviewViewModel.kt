/*
 * Holds the latest preview UI state in LiveData and exposes it read-only; the two update methods
 * publish the same configuration wrapped in different state subclasses, so observers choose their
 * behaviour by type.
 */
package com.belvovio.digitaldnang.view.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belvovio.bit4signtool.sign.models.SignatureConfiguration
import javax.inject.Inject

class FilePreviewViewModel @Inject constructor() : ViewModel() {

    private val mutableSignatureConfiguration = MutableLiveData<FilePreviewUiStateModel>()
    val signatureConfiguration: LiveData<FilePreviewUiStateModel>
        get() = mutableSignatureConfiguration

    /**
     * Assigning value must happen on the main thread; each call replaces the previously published
     * state.
     */
    fun updateSignatureConfiguration(update: SignatureConfiguration) =
            run { mutableSignatureConfiguration.value = FilePreviewUiStateModel.StateForUpdateModel(update) }

    fun updateSignatureConfigurationForSigning(update: SignatureConfiguration) =
            run { mutableSignatureConfiguration.value = FilePreviewUiStateModel.StateForSigningModel(update) }
}
