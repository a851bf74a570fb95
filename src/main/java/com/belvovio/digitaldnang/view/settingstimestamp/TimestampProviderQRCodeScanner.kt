/*
 * Turns the text read from a QR code into a timestamp provider by parsing it as JSON, then hands
 * the result to the listener if one is set.
 */
package com.belvovio.digitaldnang.view.settingstimestamp

import com.belvovio.bit4signtool.timestamp.models.TimestampProviderModel
import com.belvovio.digitaldnang.view.qrcodescanners.BaseQRCodeScanner

abstract class TimestampProviderQRCodeScanner: BaseQRCodeScanner() {

    var resultListener: BaseQRCodeScanner.ResultListener<TimestampProviderModel>? = null

    override fun parseResultValue(value: String) {
        val result = TimestampProviderModel.createFromJsonString(value)
        resultListener?.onResult(result)
    }
}
