/*
 * Input for one signing call; its fields are copied into FileInfo when signed.
 */
package com.belvovio.digitaldnang.view.signatures.models

import android.net.Uri

data class SigningFileModel(
    val uri: Uri,
    val title: String,
    val mimeType: String,
    val weightInBytes: Long
)
