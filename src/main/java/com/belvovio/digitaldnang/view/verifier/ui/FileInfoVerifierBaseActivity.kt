/*
 * Adds a helper to the file info base screen that sets the header_image view to the verify icon.
 */
package com.belvovio.digitaldnang.view.verifier.ui

import android.widget.ImageView
import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.view.FileInfoBaseActivity

abstract class FileInfoVerifierBaseActivity : FileInfoBaseActivity() {
    protected fun configureIconHeader() = findViewById<ImageView>(R.id.header_image).setImageResource(R.drawable.ic_verify)
}
