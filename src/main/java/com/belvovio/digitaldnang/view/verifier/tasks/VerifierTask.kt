/*
 * Verifies the signed file at a Uri in the background and packs the signature tree, the verified
 * filename and the file digest into a VerifierTaskResult. The first Uri is the input, and an
 * optional second one is handed to the verifier as output. A VerifierException, or a tree without
 * valid data, comes back as an exception inside the AsyncTaskResult.
 */
package com.belvovio.digitaldnang.view.verifier.tasks

import android.app.Activity
import android.net.Uri
import com.belvovio.bit4signtool.verifiers.Verifier
import com.belvovio.bit4signtool.verifiers.exceptions.VerifierException
import com.belvovio.bit4signtool.verifiers.nodes.QDigitSign
import com.belvovio.bit4utils.io.FileUtils
import com.belvovio.digitaldnang.controller.extensions.VerifierBuilder
import com.belvovio.digitaldnang.controller.task.AsyncTaskResult
import com.belvovio.digitaldnang.controller.task.CryptokiAsyncTask
import com.belvovio.digitaldnang.controller.utils.StorageUtils
import com.belvovio.digitaldnang.view.verifier.results.VerifierTaskResult

class VerifierTask(private val activity: Activity, message: String) : CryptokiAsyncTask<Uri, VerifierTaskResult>(activity, message) {

    private lateinit var verifier: Verifier

    override fun doInBackground(vararg params: Uri): AsyncTaskResult<VerifierTaskResult>? {
        if (params.isEmpty()) {
            return AsyncTaskResult(IllegalArgumentException())
        }

        val input: Uri?
        val output: Uri?

        input = params[0]
        // Only exactly two params select an output; with three or more, every Uri after the first
        // is ignored.
        output = if (params.size== 2) {
            params[1]
        } else {
            null
        }

        verifier = VerifierBuilder.buildVerifier(activity)

        val signRoot: QDigitSign
        try {
            signRoot = verifier.verifyFile(input, output, true)
        } catch (e: VerifierException) {
            return AsyncTaskResult(e)
        }

        return if (signRoot.hasValidData()) {
            val filename = verifier.verifyFilename
            val taskResult = VerifierTaskResult(
                signRoot,
                filename,
                verifier.filedigest
            )
            AsyncTaskResult(taskResult)
        } else {
            // Invalid data is reported as an internal file access error, with the message built
            // for the filename the verifier recorded.
            val fileAccess = FileUtils.FILE_ACCESS_ERROR.INTERNAL_ERROR
            val message = StorageUtils.getFileAccessErrorMessage(fileAccess, verifier.verifyFilename)
            Exception(message).let { AsyncTaskResult(it) }
        }
    }
}
