/*
 * Declares a three-step signing lifecycle: setup with a profile and signature configuration, a
 * suspending sign call per file that returns a result model, then close.
 */
package com.belvovio.digitaldnang.view.signatures.manager

import com.belvovio.bit4signtool.sign.models.SignatureConfiguration
import com.belvovio.digitaldnang.model.BaseProfile
import com.belvovio.digitaldnang.view.signatures.models.SignedFileResultModel
import com.belvovio.digitaldnang.view.signatures.models.SigningFileModel

interface FileSignerManager {
    fun setup(currentProfile: BaseProfile?, signatureConfiguration: SignatureConfiguration)
    suspend fun sign(fileToSign: SigningFileModel): SignedFileResultModel
    fun close()

}
