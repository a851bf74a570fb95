/*
 * Scans a QR code with the device camera and hands the decoded text to parseResultValue. prepare
 * builds a detector limited to QR codes and a camera source that feeds it. It then ties starting
 * and stopping the camera to the preview surface through a SurfaceHolder callback. Only the first
 * code seen after each prepare is passed on, tracked by barcodeDetected, and onDestroy releases
 * both the camera source and the detector.
 */
package com.belvovio.digitaldnang.view.settingstimestamp

import android.annotation.SuppressLint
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

class FirebaseQRCodeScanner(private val context: Context) : TimestampProviderQRCodeScanner() {

    private var surfaceView : SurfaceView? = null
    private var cameraSource : CameraSource? = null
    private var barcodeDetector : BarcodeDetector? = null
    private var barcodeDetected : Boolean = false

    /**
     * The preview is found by tag rather than by id. A missing view fails here with
     * IllegalStateException instead of later at the !! in prepare.
     */
    override fun findCameraPreviewView(container: View) {
        surfaceView = container.findViewWithTag(context.getString(R.string.camera_preview_tag))
            ?: throw IllegalStateException("CameraPreviewView not found!")
    }

    override fun prepare(container: View) {
        super.prepare(container)

        // The surface is hidden while it is wired up and shown again at the end, so its creation,
        // which starts the camera, comes after the camera source and processor exist.
        surfaceView?.visibility = View.INVISIBLE

        barcodeDetector =
            BarcodeDetector.Builder(context)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build()

        val displayMetrics = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val screenHeight = displayMetrics.widthPixels
        val screenWidth = displayMetrics.heightPixels

        cameraSource =
            CameraSource.Builder(context, barcodeDetector)
                .setRequestedPreviewSize(screenWidth, screenHeight)
                .setAutoFocusEnabled(true)
                .build()

        val surfaceHolder = surfaceView!!.holder
        surfaceHolder.addCallback(object : SurfaceHolder.Callback {

            override fun surfaceCreated(holder: SurfaceHolder) {
                startCamera()
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                // Empty method
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                stopCamera()
            }

        })

        // Resetting the flag lets each prepare accept one new code.
        barcodeDetected = false

        barcodeDetector?.setProcessor(
            object : Detector.Processor<Barcode> {

                override fun release() {
                    // Empty method
                }

                override fun receiveDetections(detections: Detector.Detections<Barcode>) {
                    val barcodes = detections.detectedItems
                    // For example, a frame holding two QR codes passes on only valueAt(0), and
                    // every later frame is ignored until prepare runs again.
                    if (barcodes.size() != 0 && !barcodeDetected) {
                        barcodeDetected = true
                        val parsedResult = barcodes.valueAt(0).displayValue
                        parseResultValue(parsedResult)
                    }
                }

            })

        surfaceView?.visibility = View.VISIBLE
    }

    /**
     * The camera permission is not checked here, so it must already be granted when the surface is
     * created.
     */
    @SuppressLint("MissingPermission")
    override fun startCamera() {
        cameraSource?.start(surfaceView!!.holder)
    }

    override fun stopCamera() {
        cameraSource?.stop()
    }

    /**
     * After release, prepare has to build a new camera source and detector before scanning can
     * work again.
     */
    override fun onDestroy() {
        super.onDestroy()

        cameraSource?.release()
        barcodeDetector?.release()
    }

}
