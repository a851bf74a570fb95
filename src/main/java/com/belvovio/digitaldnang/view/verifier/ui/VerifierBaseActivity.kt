/*
 * Base for verifier screens on TaskActivity, with a helper that sets header_image to a given
 * drawable, the verify icon by default.
 */
package com.belvovio.digitaldnang.view.verifier.ui

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.view.TaskActivity

open class VerifierBaseActivity : TaskActivity() {
    protected fun configureIconHeader(@DrawableRes icon: Int = R.drawable.ic_verify) = findViewById<ImageView>(R.id.header_image).setImageResource(icon)
}
