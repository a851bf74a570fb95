/*
 * Renders a QDigitSign verification tree into a PDF and saves it as a temporary file under the
 * external cache directory, off the main thread and with silent mode set in init. Any rendering or
 * writing exception comes back inside the AsyncTaskResult instead of a file.
 */
package com.belvovio.digitaldnang.view.verifier.tasks

import android.app.Activity
import com.belvovio.bit4signtool.verifiers.nodes.QDigitSign
import com.belvovio.bit4signtool.verifiers.renders.VerifyPDFRenderer
import com.belvovio.bit4utils.io.FileUtils
import com.belvovio.digitaldnang.controller.task.AsyncTaskResult
import com.belvovio.digitaldnang.controller.task.CryptokiAsyncTask
import java.io.File
import java.io.FileOutputStream

class RenderInPdfTask(activity: Activity) :
    CryptokiAsyncTask<Any, File?>(activity, "") {
    init {
        setSilentMode(true)
    }

    override fun doInBackground(vararg params: Any): AsyncTaskResult<File?>? {
        // The casts run outside the try, so a wrong type at index 0 or 1 throws instead of
        // becoming a failed result.
        val rootNode = params[0] as QDigitSign
        val filename = params[1] as String

        val verifyPDFRenderer = VerifyPDFRenderer(
            context, FileUtils.getFileNameAndExtensionOnly(
                filename
            ), ""
        )

        val result: File
        try {
            val doc = verifyPDFRenderer.render(rootNode)
            result = File.createTempFile("verify-", ".pdf", context.externalCacheDir)
            result.createNewFile()
            try {
                FileOutputStream(result).use { fos -> doc.writeTo(fos) }
            } finally {
                doc.close()
            }
        } catch (e: Exception) {
            return AsyncTaskResult(e)
        }

        return AsyncTaskResult(result)
    }
}
