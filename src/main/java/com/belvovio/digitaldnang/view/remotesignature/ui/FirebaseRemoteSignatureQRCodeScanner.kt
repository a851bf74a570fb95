/*
 * Runs a QR-code scan in a camera preview found inside a container view and passes the first
 * decoded value on to parseResultValue. findCameraPreviewView must set surfaceView before prepare
 * reaches its surface callback, or the `!!` there throws. prepare builds a detector limited to QR
 * codes and a camera source that feeds it. It ties camera start and stop to the preview surface's
 * lifetime and re-arms one-shot detection. onDestroy releases both the camera and the detector.
 */
package com.belvovio.digitaldnang.view.remotesignature.ui

import android.content.Context
import android.util.DisplayMetrics
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import com.belvovio.digitaldnang.R
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector

class FirebaseRemoteSignatureQRCodeScanner(private val context: Context) : RemoteSignatureQRCodeScanner() {
    /**
     * One-shot latch: once set, later detection batches are ignored until prepare resets it.
     */
    private var barcodeDetected: Boolean = false
    private var barcodeDetector: BarcodeDetector? = null
    private var cameraSource: CameraSource? = null
    private var surfaceView: SurfaceView? = null

    override fun onDestroy() {
        super.onDestroy()
        cameraSource?.release()
        barcodeDetector?.release()
    }

    override fun prepare(container: View) {
        super.prepare(container)
        // The preview stays hidden while the detector, camera and callbacks are built, and is
        // shown again at the end of prepare.
        surfaceView?.visibility = View.INVISIBLE

        barcodeDetector = BarcodeDetector.Builder(context)
            .setBarcodeFormats(Barcode.QR_CODE)
            .build()

        // The preview size is requested from the display's full pixel dimensions.
        val displayMetrics = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
            .defaultDisplay
            .getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        val width = displayMetrics.widthPixels

        cameraSource = CameraSource.Builder(context, barcodeDetector!!)
            .setRequestedPreviewSize(height, width)
            .setAutoFocusEnabled(true)
            .build()

        // The camera runs only while the preview surface exists: it starts when the surface is
        // created and stops when it is destroyed.
        surfaceView!!.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                startCamera()
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                stopCamera()
            }
        })

        // Resetting here lets each prepare call accept exactly one new scan result.
        barcodeDetected = false

        barcodeDetector?.setProcessor(object : Detector.Processor<Barcode> {
            override fun release() {
            }

            override fun receiveDetections(detections: Detector.Detections<Barcode>) {
                val detectedItems = detections.detectedItems
                // Empty batches are skipped. Only the first item of the first non-empty batch is
                // parsed.
                if (detectedItems.size() != 0 && !barcodeDetected) {
                    barcodeDetected = true
                    val rawValue = detectedItems.valueAt(0).displayValue
                    parseResultValue(rawValue)
                }
            }
        })

        surfaceView?.visibility = View.VISIBLE
    }

    override fun findCameraPreviewView(container: View) {
        surfaceView = container.findViewWithTag<SurfaceView>(context.getString(R.string.camera_preview_tag))
            ?: throw IllegalStateException("CameraPreviewView not found!")
    }

    override fun startCamera() {
        // The `!!` requires findCameraPreviewView to have run first.
        cameraSource?.start(surfaceView!!.holder)
    }

    override fun stopCamera() {
        cameraSource?.stop()
    }
}
