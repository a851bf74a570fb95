/*
 * Base for QR scanners: prepare asks the subclass to find its preview view, the subclass starts
 * and stops the camera, and lifecycle hooks do nothing unless overridden. ResultListener reports
 * either a parsed model or a failure.
 */
package com.belvovio.digitaldnang.view.qrcodescanners

import android.view.View

abstract class BaseQRCodeScanner {

    open fun prepare(container: View) {
        findCameraPreviewView(container)
    }

    protected abstract fun findCameraPreviewView(container: View)

    abstract fun startCamera()
    abstract fun stopCamera()

    /**
     * Defines the QRCode parsing strategy for the implementation.
     */

    protected abstract fun parseResultValue(
        value: String
    )

    open fun onStart() {}
    open fun onPause() {}
    open fun onResume() {}
    open fun onStop() {}
    open fun onDestroy() {}

    interface ResultListener<T> {
        fun onResult(model: T)
        fun onScanFailure()
    }
}
