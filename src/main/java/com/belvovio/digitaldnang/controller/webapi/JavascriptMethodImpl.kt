/*
 * Takes a JSON request carrying a file name, base64 bytes and an optional signature type, and
 * signs or verifies that document on a new thread. parse runs on the caller's thread, so malformed
 * JSON, an unusable name or bad base64 throws to the caller before any thread starts. Inside the
 * thread, saveTemporaryFile writes the bytes under the cache's webapi folder. The signer or
 * verifier reads that copy, and a finally block deletes it whatever the outcome. Results and
 * errors reach the listener only through activity.runOnUiThread.
 */
package com.belvovio.digitaldnang.controller.webapi

import android.app.Activity
import android.util.Base64
import android.webkit.MimeTypeMap
import com.belvovio.bit4signtool.exceptions.CryptokiException
import com.belvovio.bit4signtool.models.FileInfo
import com.belvovio.bit4signtool.selectors.CertificateSelectorImpl
import com.belvovio.bit4signtool.sign.models.SignatureConfiguration
import com.belvovio.bit4signtool.sign.models.SignatureConfigurationModel
import com.belvovio.bit4signtool.sign.signer.FileSignerFactory
import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.controller.extensions.VerifierBuilder
import com.belvovio.digitaldnang.controller.manager.HistoryManager
import com.belvovio.digitaldnang.controller.manager.PreferencesManager
import com.belvovio.digitaldnang.controller.security.BTReaderWrapper
import com.belvovio.digitaldnang.controller.security.CryptokiProvider
import com.belvovio.digitaldnang.controller.service.WidgetProvider
import com.belvovio.digitaldnang.controller.utils.StorageUtils
import com.belvovio.digitaldnang.controller.webapi.JavascriptMethodInterface.JavascriptMethodListener
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import java.io.File
import java.util.Locale

/**
 * Signs and verifies the documents carried by JSON requests (see [JavascriptMethodInterface]).
 * The work runs on a background thread; the listener is called on the activity's UI thread.
 */
class JavascriptMethodImpl(private val activity: Activity) : JavascriptMethodInterface {

    /**
     * signatureType is null when the JSON omits it or leaves it empty, which lets signatureTypeOf
     * fall back to the file extension.
     */
    private class Request(val fileName: String, val content: ByteArray, val signatureType: String?)

    @Throws(Exception::class)
    override fun signFile(pin: String, inputJson: String, listener: JavascriptMethodListener) {
        /**
         * Parsing before the thread starts means a bad request fails synchronously through the
         * declared Exception, not through listener.onError.
         */
        val request = parse(inputJson)
        Thread {
            try {
                val file = saveTemporaryFile(request)
                val configuration = SignatureConfiguration()
                // A signatureType matching no constant throws IllegalArgumentException here, which
                // the generic catch reports with its message.
                configuration.type = signatureTypeOf(request)
                configuration.pin = pin
                configuration.fileToSignPath =
                    FileInfo(file.absolutePath, request.fileName, mimeTypeOf(request.fileName), file.length())
                // The path of the result is read back from configuration.signedFilePath after
                // signing; null there is treated as failure below.
                configuration.outputBasePath =
                    StorageUtils.getDocumentStorageDir(true, StorageUtils.ROOT_FOLDER_NAME).absolutePath
                try {
                    // runBlocking keeps this worker thread waiting for the sign call, so cleanup
                    // and the result check run only after signing ends; useRemoteSignature(false)
                    // selects non-remote signing.
                    runBlocking {
                        FileSignerFactory.getSigner(
                            activity,
                            configuration,
                            PreferencesManager.getBit4SignToolPreferences(),
                            CertificateSelectorImpl(PreferencesManager.getBit4SignToolPreferences())
                        ).sign(SignatureConfigurationModel.Builder().useRemoteSignature(false).build())
                    }
                } finally {
                    // Teardown and deletion of the temporary copy run even when sign throws;
                    // closeSession swallows its own errors, so the original exception still
                    // reaches the catches below.
                    closeSession()
                    file.delete()
                }
                // A sign call that returns without a signed path counts as failure and is reported
                // with the generic signature error text.
                val signedFilePath = configuration.signedFilePath
                    ?: throw IllegalStateException(activity.getString(R.string.signature_error_message))
                // The history badge and widget refresh happen only once a signed path exists,
                // before the listener is told.
                HistoryManager.getInstance().advanceHistoryBadgeCount()
                WidgetProvider.sendRefreshBroadcast(activity.applicationContext)
                activity.runOnUiThread { listener.onSuccess(signedFilePath) }
            } catch (e: CryptokiException) {
                // CryptokiException carries a string resource id, so its message is localized from
                // messageId rather than taken from e.message.
                val message = activity.getString(e.messageId)
                activity.runOnUiThread { listener.onError(message) }
            } catch (e: Exception) {
                // Any other failure, including the IllegalStateException above, reports its own
                // message when it has one.
                val message = e.message ?: activity.getString(R.string.signature_error_message)
                activity.runOnUiThread { listener.onError(message) }
            }
        }.start()
    }

    @Throws(Exception::class)
    override fun verifyFile(inputJson: String, listener: JavascriptMethodListener) {
        val request = parse(inputJson)
        Thread {
            try {
                val file = saveTemporaryFile(request)
                try {
                    val verifier = VerifierBuilder.buildVerifier(activity)
                    val result = verifier.verifyFile(android.net.Uri.fromFile(file), true)
                    // A null result and one without valid data are both reported as a verification
                    // error naming the file; success returns the file name, not a path.
                    if (result != null && result.hasValidData()) {
                        activity.runOnUiThread { listener.onSuccess(request.fileName) }
                    } else {
                        val message = String.format(
                            activity.getString(R.string.file_access_error_verification), request.fileName
                        )
                        activity.runOnUiThread { listener.onError(message) }
                    }
                } finally {
                    file.delete()
                }
            } catch (e: Exception) {
                val message = e.message ?: activity.getString(R.string.file_access_error_internal)
                activity.runOnUiThread { listener.onError(message) }
            }
        }.start()
    }

    /**
     * Reads the request; a malformed one throws, which the callers report as an internal error.
     */
    private fun parse(inputJson: String): Request {
        val json = JSONObject(inputJson)
        // The file name becomes part of a local path: keep only its last segment.
        val fileName = File(json.getString("fileName")).name
        require(fileName.isNotEmpty() && fileName != "." && fileName != "..") { "Invalid file name" }
        // Invalid base64 throws IllegalArgumentException here, still on the caller's thread.
        val content = Base64.decode(json.getString("fileContent"), Base64.DEFAULT)
        val signatureType = json.optString("signatureType", "").ifEmpty { null }
        return Request(fileName, content, signatureType)
    }

    private fun saveTemporaryFile(request: Request): File {
        // mkdirs does nothing when the folder exists; writeBytes replaces any earlier file of the
        // same name.
        val folder = File(activity.cacheDir, "webapi").apply { mkdirs() }
        val file = File(folder, request.fileName)
        file.writeBytes(request.content)
        return file
    }

    /**
     * Text after the last dot, lower-cased: "Contract.PDF" gives "pdf", while "README" has no dot
     * and yields an empty extension, for which mimeTypeOf falls back to application/octet-stream.
     */
    private fun extensionOf(fileName: String) = fileName.substringAfterLast('.', "").lowercase(Locale.ROOT)

    private fun mimeTypeOf(fileName: String): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionOf(fileName)) ?: "application/octet-stream"

    /**
     * The requested type, otherwise PAdES for PDF, XAdES for XML and CAdES for anything else.
     */
    private fun signatureTypeOf(request: Request): SignatureConfiguration.SignatureType {
        request.signatureType?.let {
            // Upper-casing with Locale.ROOT lets "pades" match PADES whatever the device language.
            return SignatureConfiguration.SignatureType.valueOf(it.uppercase(Locale.ROOT))
        }
        // For example report.PDF signs as PADES, data.xml as XADES and photo.png as CADES.
        return when (extensionOf(request.fileName)) {
            "pdf" -> SignatureConfiguration.SignatureType.PADES
            "xml" -> SignatureConfiguration.SignatureType.XADES
            else -> SignatureConfiguration.SignatureType.CADES
        }
    }

    /**
     * Two separate try blocks, so a failure in BTReaderWrapper.notifySignatureOk still lets
     * CryptokiProvider.closeSession run; errors are printed, never rethrown.
     */
    private fun closeSession() {
        try {
            BTReaderWrapper.notifySignatureOk()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            CryptokiProvider.closeSession()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
