/*
 * Hands files to other apps through the system share chooser, turning each path into a content URI
 * from FileProvider under a hard-coded authority. The single-file share sets a MIME type taken
 * from the file. The multi-file share sends every URI with a wildcard type. The dialog offers
 * original, signed or cancel, routes the chosen string id to the single-file share, then dismisses
 * itself.
 */
package com.belvovio.digitaldnang.helpers

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.belvovio.bit4utils.io.FileUtils
import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.view.TaskActivity
import java.io.File

object ShareActivityHelper {

    @JvmStatic
    fun share(activity: Activity, filePath: String) {
        val file = File(filePath)

        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        // The MIME type comes from FileUtils for this one file, and ACTION_SEND carries a single
        // stream.
        sendIntent.type = FileUtils.getMimeType(file)
        sendIntent.putExtra(
            Intent.EXTRA_STREAM,
            FileProvider.getUriForFile(activity, "com.infocamere.digitaldnang.fileprovider", file)
        )

        activity.startActivity(
            Intent.createChooser(
                sendIntent,
                activity.getString(R.string.share_uppercase)
            )
        )
    }

    @JvmStatic
    fun share(activity: Activity, paths: Array<String>) {
        val uris = paths.map {
            // getUriForFile throws IllegalArgumentException for a file outside the provider's
            // configured paths, and that ends the whole call before any intent is sent.
            FileProvider.getUriForFile(
                activity,
                "com.infocamere.digitaldnang.fileprovider",
                File(it)
            )
        }.filterNotNull()

        val sendsIntent = Intent()
        sendsIntent.action = Intent.ACTION_SEND_MULTIPLE
        // The files can differ in kind, so the intent uses a wildcard type.
        sendsIntent.type = "*/*"
        sendsIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList<Uri>(uris))

        activity.startActivity(
            Intent.createChooser(
                sendsIntent,
                activity.getString(R.string.share_uppercase)
            )
        )
    }

    @JvmStatic
    fun showSharingFilesDialog(activity: TaskActivity, signedFile: File, sourceFile: File) {
        // The action ids are the label string resources themselves, which is why
        // handleSharingAction matches on R.string values.
        activity.showModalDialog(
            activity.getString(R.string.share_dialog_title), intArrayOf(
                R.string.share_original_file,
                R.string.share_signed_file,
                R.string.action_cancel
            ), null
        ) { dialog, actionId ->
            handleSharingAction(activity, actionId, signedFile, sourceFile)
            dialog.dismiss()
        }.show()
    }

    private fun handleSharingAction(
        activity: TaskActivity,
        actionId: Int,
        signedFile: File,
        sourceFile: File
    ) {
        // Cancel, or any other id, falls through without sharing. The dialog callback still
        // dismisses the dialog afterwards.
        when (actionId) {
            R.string.share_original_file -> {
                share(activity, sourceFile.absolutePath)
            }
            R.string.share_signed_file -> {
                share(activity, signedFile.absolutePath)
            }
            else -> {
            }
        }
    }

}
