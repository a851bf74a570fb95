/*
 * Touch events build a smoothed Path in currentPath. onDraw paints the offscreen bitmap and, while
 * drawing, the live path over it; the finished stroke is written into the bitmap when the finger
 * lifts. In erasing mode the path is cleared out of the bitmap on every move, so the erasure shows
 * as it happens. The bitmap is made in onSizeChanged, so touches before the first layout are
 * ignored. The empty flag and the pixel scan in bounds together decide whether anything is drawn,
 * and saveImage uses the same scan to crop.
 */
package com.belvovio.bit4signtool.sign.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A pad where the user draws a signature (or initials) with a finger. Strokes go into an offscreen
 * transparent bitmap; in cleaning mode the finger erases instead. {@link #saveImage()} writes the
 * drawing, cropped to the strokes, as a PNG file and returns its path.
 */
public class SignatureDrawerView extends View {

    /**
     * Picks the file name prefix used by saveImage; changing it through setCurrentLayout wipes the
     * pad.
     */
    public enum CurrentLayout {
        SIGNATURE,
        INITIALS
    }

    /**
     * Widths in dp, turned into pixels with the screen density in init; the pen width also sets
     * the crop margin in saveImage.
     */
    private static final float STROKE_DP = 3f;
    private static final float ERASER_DP = 24f;

    private final Paint penPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Paint eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.DITHER_FLAG);
    private final Path currentPath = new Path();

    /**
     * Holds the committed strokes; null until the view has a positive size, and replaced by a new
     * bitmap on every size change.
     */
    private Bitmap drawing;
    private Canvas drawingCanvas;
    private boolean cleaningMode = false;
    /**
     * Set to false only when a pen stroke is committed, and back to true only by clear; erasing
     * never resets it.
     */
    private boolean empty = true;
    /**
     * Previous touch point, used by quadTo as the control point of the next curve.
     */
    private float lastX;
    private float lastY;
    private CurrentLayout currentLayout = CurrentLayout.SIGNATURE;

    public SignatureDrawerView(Context context) {
        super(context);
        init();
    }

    public SignatureDrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SignatureDrawerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        penPaint.setColor(Color.rgb(0x10, 0x20, 0x60));
        penPaint.setStyle(Paint.Style.STROKE);
        penPaint.setStrokeJoin(Paint.Join.ROUND);
        penPaint.setStrokeCap(Paint.Cap.ROUND);
        penPaint.setStrokeWidth(STROKE_DP * density);

        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeWidth(ERASER_DP * density);
        // CLEAR makes covered pixels fully transparent, which bounds then treats as empty.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /** Sets which kind of drawing this is; the drawing is cleared when the kind changes. */
    public void setCurrentLayout(CurrentLayout layout) {
        // Null or the current layout is ignored, so selecting the same kind again keeps the
        // drawing.
        if (layout != null && layout != currentLayout) {
            currentLayout = layout;
            clear();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // createBitmap rejects a zero size, so the previous bitmap is kept until there is a real
        // size.
        if (w <= 0 || h <= 0) {
            return;
        }
        Bitmap resized = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resized);
        // Old strokes are copied at the top-left corner; when the view shrinks, whatever falls
        // outside the new size is lost. The old bitmap is recycled once its pixels are copied.
        if (drawing != null) {
            canvas.drawBitmap(drawing, 0, 0, bitmapPaint);
            drawing.recycle();
        }
        drawing = resized;
        drawingCanvas = canvas;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawing != null) {
            canvas.drawBitmap(drawing, 0, 0, bitmapPaint);
        }
        // While erasing, the path has already been applied to the bitmap, so it is not also drawn
        // as ink.
        if (!cleaningMode) {
            canvas.drawPath(currentPath, penPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a bitmap there is nowhere to commit strokes, so the event is not consumed.
        if (drawingCanvas == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops scrolling parents from taking over the gesture while the finger moves.
                getParent().requestDisallowInterceptTouchEvent(true);
                currentPath.reset();
                currentPath.moveTo(x, y);
                lastX = x;
                lastY = y;
                if (!cleaningMode) {
                    // A tap leaves a dot.
                    currentPath.lineTo(x + 0.1f, y + 0.1f);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Points batched into this event are replayed first, so fast strokes keep their
                // shape.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    quadTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                quadTo(x, y);
                if (cleaningMode) {
                    drawingCanvas.drawPath(currentPath, eraserPaint);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The last segment runs straight to the lift point, because quadTo stops at the
                // midpoint of the last two points. Cancel is handled like a lift, so an
                // interrupted stroke is still committed.
                currentPath.lineTo(x, y);
                if (cleaningMode) {
                    drawingCanvas.drawPath(currentPath, eraserPaint);
                } else {
                    drawingCanvas.drawPath(currentPath, penPaint);
                    empty = false;
                }
                currentPath.reset();
                performClick();
                break;
            // Other actions, such as extra pointers, are not consumed and cause no redraw.
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void quadTo(float x, float y) {
        // Midpoint smoothing: from last point (0,0), a new point (10,4) adds a curve ending at
        // (5,2) with (0,0) as its control point, so consecutive curves join smoothly.
        currentPath.quadTo(lastX, lastY, (x + lastX) / 2f, (y + lastY) / 2f);
        lastX = x;
        lastY = y;
    }

    /** Erases the whole drawing. */
    public void clear() {
        currentPath.reset();
        if (drawing != null) {
            drawing.eraseColor(Color.TRANSPARENT);
        }
        empty = true;
        invalidate();
    }

    /** Toggles between drawing and erasing. Returns true when erasing is now on. */
    public Boolean switchCleaningMode() {
        cleaningMode = !cleaningMode;
        // Drops any half-built path so it does not show in the other mode.
        currentPath.reset();
        invalidate();
        return cleaningMode;
    }

    public boolean isEmpty() {
        // The flag stays false after all ink has been erased by hand, so the pixel scan confirms
        // that some ink is still there.
        return empty || drawing == null || bounds(drawing) == null;
    }

    /**
     * Saves the drawing as a transparent PNG cropped to the strokes, in the app's private files,
     * and returns the file path.
     *
     * @throws IllegalArgumentException when nothing is drawn or the file cannot be written
     */
    public String saveImage() {
        if (drawing == null) {
            throw new IllegalArgumentException("Nothing drawn");
        }
        Rect box = bounds(drawing);
        if (box == null) {
            throw new IllegalArgumentException("Nothing drawn");
        }
        // The margin is two pen widths. At density 2 it is 12 px, so a 100x40 box grows to 124x64
        // before intersect clips it to the bitmap.
        int margin = (int) (STROKE_DP * getResources().getDisplayMetrics().density * 2);
        box.inset(-margin, -margin);
        box.intersect(0, 0, drawing.getWidth(), drawing.getHeight());
        Bitmap cropped = Bitmap.createBitmap(drawing, box.left, box.top, box.width(), box.height());

        File folder = new File(getContext().getFilesDir(), "signature_drawings");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IllegalArgumentException("Cannot create " + folder);
        }
        // A millisecond timestamp gives each save its own file; earlier files are not removed
        // here.
        String name = (currentLayout == CurrentLayout.INITIALS ? "initials_" : "signature_") + System.currentTimeMillis() + ".png";
        File file = new File(folder, name);
        try (OutputStream out = new FileOutputStream(file)) {
            // This exception is not an IOException, so it passes the catch below unchanged.
            if (!cropped.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IllegalArgumentException("Cannot encode the drawing");
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot write " + file, e);
        } finally {
            // createBitmap may return the source itself when the box covers the whole bitmap; this
            // check keeps the live drawing from being recycled.
            if (cropped != drawing) {
                cropped.recycle();
            }
        }
        return file.getAbsolutePath();
    }

    /** The box of non-transparent pixels, or null when there are none. */
    private static Rect bounds(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] row = new int[w];
        // Starts from an inverted box so the first opaque pixel sets all four sides.
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            bitmap.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                // Any pixel with nonzero alpha counts, including faint anti-aliased edges.
                if ((row[x] >>> 24) != 0) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    // Rows are scanned top to bottom, so the last row that has ink becomes the
                    // bottom.
                    bottom = y;
                }
            }
        }
        // right stays -1 only when no pixel had alpha. The +1 makes the right and bottom edges
        // exclusive, so a single pixel at (5,2) gives Rect(5,2,6,3).
        return right < 0 ? null : new Rect(left, top, right + 1, bottom + 1);
    }
}
