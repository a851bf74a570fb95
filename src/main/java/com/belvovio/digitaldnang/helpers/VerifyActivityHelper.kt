package com.belvovio.digitaldnang.helpers

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.belvovio.bit4utils.io.FileUtils
import com.belvovio.digitaldnang.view.verifier.ui.home.VerifierHomeActivity
import java.io.File

object VerifyActivityHelper {

    @JvmStatic
    @JvmOverloads
    fun verify(activity: Activity, file: File, mimeType: String? = null) {
        val intent = Intent(activity, VerifierHomeActivity::class.java)
        intent.action = Intent.ACTION_SEND
        // An explicit mimeType takes priority; otherwise the type is derived from the file's
        // absolute path.
        intent.type = mimeType ?: FileUtils.getMimeType(file.absolutePath)
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
        activity.startActivity(intent)
    }

    @JvmStatic
    fun verify(activity: Activity, paths: Array<String>) {
        val uris = paths.mapNotNull {
            if (it.startsWith("file://")) Uri.parse(it) else Uri.fromFile(File(it))
        }

        val intent = Intent(activity, VerifierHomeActivity::class.java)
        intent.action = Intent.ACTION_SEND_MULTIPLE
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
        activity.startActivity(intent)
    }

}
