package com.belvovio.digitaldnang.view.signatures.extensions

import com.belvovio.digitaldnang.view.signatures.models.SigningFileModel

// True when every file is a PDF (also for an empty list).
fun List<SigningFileModel>.includePAdESSignType() = this.all { it.mimeType == "application/pdf" }
