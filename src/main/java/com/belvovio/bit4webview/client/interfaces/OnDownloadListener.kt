package com.belvovio.bit4webview.client.interfaces

/**
 * A download started by a page of a Bit4WebView.
 */
interface OnDownloadListener {
    /**
     * isAnAttachment tells whether the server sent the content as an attachment
     * (Content-Disposition: attachment); downloadName is the file name guessed for it.
     */
    fun onDownloadStart(
        url: String,
        userAgent: String,
        contentDisposition: String,
        mimetype: String,
        contentLength: Long,
        isAnAttachment: Boolean,
        downloadName: String
    )
}
