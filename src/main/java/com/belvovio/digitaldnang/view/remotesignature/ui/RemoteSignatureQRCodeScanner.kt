/*
 * Turns each scanned QR value into a remote-signing payload: a value that parses goes to
 * resultListener.onResult, and a null parse result goes to onScanFailure.
 */
package com.belvovio.digitaldnang.view.remotesignature.ui

import com.belvovio.digitaldnang.view.qrcodescanners.BaseQRCodeScanner
import com.belvovio.digitaldnang.view.remotesignature.models.QrCodeRemoteSign

abstract class RemoteSignatureQRCodeScanner : BaseQRCodeScanner() {
    /**
     * With no listener set, both parsed and failed scans are dropped silently.
     */
    var resultListener: ResultListener<QrCodeRemoteSign>? = null

    override fun parseResultValue(value: String) {
        QrCodeRemoteSign.createFromJsonString(value)
            ?.let { resultListener?.onResult(it) }
            ?: resultListener?.onScanFailure()
    }
}
