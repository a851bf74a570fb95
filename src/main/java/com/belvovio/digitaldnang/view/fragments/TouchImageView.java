/*
 * ImageView that applies a user zoom and pan on top of a base matrix supplied from outside. Pinch
 * gestures and double taps change the zoom factor around a focus point, and drags change the pan
 * while zoomed. Every change goes through applyMatrix(), which clamps the pan and rebuilds the
 * drawn matrix as base, then scale, then translate. A matrix set from outside replaces the base
 * and resets the zoom to 1. The settingMatrix flag tells those outside calls apart from this
 * class's own writes.
 */
package com.belvovio.digitaldnang.view.fragments;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView with pinch-to-zoom, drag when zoomed and double tap to zoom in/out. The base
 * matrix (zoom 1) is the one set from outside through setImageMatrix; the user zoom is applied on
 * top of it.
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * Called whenever the zoom changes.
     */
    public interface OnScaleImageViewListener {
        void onScaleChanged();
    }

    /**
     * A zoom of 1 shows the base matrix unchanged, and zoomBy never goes below it.
     */
    private static final float MIN_ZOOM = 1f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Upper bound for zoom. setMaxZoom keeps it at 1 or above.
     */
    private float maxZoom = 3f;
    private float zoom = 1f;
    /**
     * Translation in view pixels, applied after scaling. Together with panY, it is kept within the
     * range that clampPan allows.
     */
    private float panX;
    private float panY;
    /**
     * True only while applyMatrix writes its own matrix.
     */
    private boolean settingMatrix;
    private OnScaleImageViewListener onScaleImageViewListener;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // MATRIX scale type is needed for the image matrix to be used when drawing.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (isZoomed()) {
                    // distanceX and distanceY are the previous position minus the current one, so
                    // subtracting them moves the image with the finger.
                    panX -= distanceX;
                    panY -= distanceY;
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (isZoomed()) {
                    resetZoom();
                } else {
                    // From about zoom 1 this zooms to 2x at the tap point. If maxZoom is lower, it
                    // uses maxZoom instead: with maxZoom 1.5 the factor is 1.5.
                    zoomBy(Math.min(2f, maxZoom), e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = Math.max(MIN_ZOOM, maxZoom);
    }

    public boolean isZoomed() {
        // The 0.001 margin treats float drift just above 1 as unzoomed.
        return zoom > MIN_ZOOM + 0.001f;
    }

    public void setOnScaleImageViewListener(OnScaleImageViewListener listener) {
        this.onScaleImageViewListener = listener;
    }

    public void resetZoom() {
        zoom = 1f;
        panX = 0;
        panY = 0;
        applyMatrix();
        notifyScaleChanged();
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        // Only outside callers reach this branch. The listener is not notified of this reset.
        if (!settingMatrix) {
            // A matrix from outside becomes the new unzoomed state.
            baseMatrix.set(matrix);
            zoom = 1f;
            panX = 0;
            panY = 0;
        }
        super.setImageMatrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The parent constructor may call this before the fields are initialised.
        if (drawMatrix != null && zoom != 1f) {
            // A new drawable drops any user zoom. The `drawMatrix != null` test covers calls made
            // before the fields are set.
            resetZoom();
        }
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // The product is clamped to [1, maxZoom], and applied is the factor that actually took
        // effect. For example, with zoom 2.5, factor 2 and maxZoom 3, newZoom is 3 and applied is
        // 1.2.
        float newZoom = Math.max(MIN_ZOOM, Math.min(maxZoom, zoom * factor));
        float applied = newZoom / zoom;
        // Keep the focus point still: p' = focus + (p - focus) * applied.
        panX = focusX + (panX - focusX) * applied;
        panY = focusY + (panY - focusY) * applied;
        zoom = newZoom;
        // Back at zoom 1 the pan is cleared, so the image returns exactly to the base matrix.
        if (!isZoomed()) {
            panX = 0;
            panY = 0;
        }
        applyMatrix();
        notifyScaleChanged();
    }

    private void applyMatrix() {
        // Clamping happens first, so the translation that is stored and drawn is always within
        // bounds once the view has a size.
        clampPan();
        drawMatrix.set(baseMatrix);
        drawMatrix.postScale(zoom, zoom);
        drawMatrix.postTranslate(panX, panY);
        // The flag brackets the write, so any re-entry into the override during it leaves the base
        // matrix alone.
        settingMatrix = true;
        super.setImageMatrix(drawMatrix);
        settingMatrix = false;
        invalidate();
    }

    /**
     * The zoomed content may not be moved past the view's edges.
     */
    private void clampPan() {
        float w = getWidth();
        float h = getHeight();
        // Before layout the size is 0, so the pan is left unclamped rather than squeezed to 0.
        if (w <= 0 || h <= 0) {
            return;
        }
        // For a view 400 wide at zoom 2, minX is 400 − 800 = −400, so panX stays in [−400, 0]. A
        // view-sized area scaled by zoom then still covers the whole view.
        float minX = w - w * zoom;
        float minY = h - h * zoom;
        panX = Math.max(minX, Math.min(0, panX));
        panY = Math.max(minY, Math.min(0, panY));
    }

    private void notifyScaleChanged() {
        if (onScaleImageViewListener != null) {
            onScaleImageViewListener.onScaleChanged();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, so a pinch and a drag can be recognised within the same
        // gesture.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed, the parent is asked not to take over the touch stream, so drags pan the
        // image instead of scrolling the parent.
        if (isZoomed() && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }
}
