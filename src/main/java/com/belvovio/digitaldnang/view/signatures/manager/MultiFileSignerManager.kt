/*
 * Signs files one at a time using one shared signature configuration, and reports each outcome as
 * a result model instead of throwing. setup stores the profile and configuration, and points the
 * output path at the profile's documents folder. Each sign call copies the file's URI data into a
 * temporary file, sets it as the input on that same configuration, and runs the signer that
 * FileSignerFactory builds. close ends the session that matches the profile type.
 */
package com.belvovio.digitaldnang.view.signatures.manager

import android.content.Context
import com.belvovio.arubaremoteidentity.ArubaIdentityManager
import com.belvovio.bit4signtool.exceptions.CryptokiException
import com.belvovio.bit4signtool.models.FileInfo
import com.belvovio.bit4signtool.sign.models.SignatureConfiguration
import com.belvovio.bit4signtool.sign.models.SignatureConfigurationModel
import com.belvovio.bit4signtool.sign.signer.FileSignerFactory
import com.belvovio.bit4utils.io.FileUtils
import com.belvovio.digitaldnang.controller.manager.PreferencesManager
import com.belvovio.digitaldnang.controller.security.BTReaderWrapper
import com.belvovio.digitaldnang.controller.security.CryptokiProvider
import com.belvovio.digitaldnang.extensions.generateDocumentsBasePath
import com.belvovio.digitaldnang.extensions.getCertificateSelector
import com.belvovio.digitaldnang.model.BaseProfile
import com.belvovio.digitaldnang.model.RemoteProfile
import com.belvovio.digitaldnang.view.signatures.models.SignedFileResultModel
import com.belvovio.digitaldnang.view.signatures.models.SigningFileModel
import javax.inject.Inject
import kotlinx.coroutines.runBlocking

class MultiFileSignerManager @Inject constructor(private val context: Context) : FileSignerManager {

    private var currentProfile: BaseProfile? = null
    /**
     * Set only by setup. Calling sign before setup throws UninitializedPropertyAccessException
     * inside the try, and the generic catch turns it into a failure result.
     */
    private lateinit var signatureConfiguration: SignatureConfiguration

    override fun setup(
        currentProfile: BaseProfile?, signatureConfiguration: SignatureConfiguration
    ) {
        this.currentProfile = currentProfile
        this.signatureConfiguration = signatureConfiguration
        this.signatureConfiguration.outputBasePath =
            currentProfile.generateDocumentsBasePath(context, true)
    }


    override suspend fun sign(fileToSign: SigningFileModel): SignedFileResultModel {
        return try {
            val temporaryFilePath = FileUtils.saveTemporaryFileWithUriData(context, "ddna-", fileToSign.uri)

            // Replaces the input on the shared configuration for each call, while the output base
            // path set in setup stays as it was.
            signatureConfiguration.fileToSignPath = FileInfo(
                temporaryFilePath, fileToSign.title, fileToSign.mimeType, fileToSign.weightInBytes
            )

            // Remote signing is requested only when the profile is a RemoteProfile; a null profile
            // or any other type gets useRemoteSignature(false).
            FileSignerFactory.getSigner(
                context,
                signatureConfiguration,
                PreferencesManager.getBit4SignToolPreferences(),
                currentProfile.getCertificateSelector()
            ).sign(
                SignatureConfigurationModel.Builder().useRemoteSignature(
                    currentProfile is RemoteProfile
                ).build()
            )
            // The signed path is read back from the configuration, so it is whatever the signer
            // left there once sign returned.
            SignedFileResultModel(
                signingFileModel = fileToSign,
                signedFile = signatureConfiguration.signedFilePath
            )
        } catch (cryptoEx: CryptokiException) {
            // Cryptoki failures carry a string resource id, which is turned into text here; the
            // exception is kept so isCryptokiException can pick them out.
            SignedFileResultModel(
                signingFileModel = fileToSign,
                signedFile = null,
                errorMessage = context.getString(cryptoEx.messageId),
                exception = cryptoEx
            )
        } catch (ex: Exception) {
            // The title-based fallback means errorMessage is non-null in both catch branches, so
            // every failure result satisfies isFailure.
            SignedFileResultModel(
                signingFileModel = fileToSign,
                signedFile = null,
                errorMessage = ex.message ?: "Error signing file: '${fileToSign.title}'",
                exception = ex
            )
        }
    }

    override fun close() {
        // Remote profiles end the Aruba identity session and block the caller until that finishes;
        // other profiles, null included, notify BTReaderWrapper instead.
        if (currentProfile is RemoteProfile) {
            runBlocking {
                ArubaIdentityManager.closeCurrentSession()
            }
        } else {
            try {
                BTReaderWrapper.notifySignatureOk()
            } catch (e: Exception) { e.printStackTrace() }
        }
        // The Cryptoki session is closed whatever the profile type, and errors here are only
        // printed.
        try {
            CryptokiProvider.closeSession()
        } catch (e: Exception) { e.printStackTrace() }
    }

}
