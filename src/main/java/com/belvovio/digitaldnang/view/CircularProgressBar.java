/*
 * Draws a circular gauge: a full ring in the track paint, an arc over it whose sweep follows
 * progress, and either a centred percentage or a drawable inside the ring. Every setter updates
 * state and calls invalidate(), and onDraw recomputes all geometry from the padded view size on
 * each frame.
 */
package com.belvovio.digitaldnang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

/**
 * Ring gauge (the device battery level): a track ring in the tint colour, an arc for the progress
 * (0..100) and, in the middle, either the percentage or an image.
 */
public class CircularProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by every onDraw so no rectangle is allocated per frame.
     */
    private final RectF arcRect = new RectF();
    private int progress;
    private Drawable progressImage;
    /**
     * Stored in pixels, already scaled from dp by setProgressImageMargin.
     */
    private int imageMarginHorizontal;
    private int imageMarginVertical;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        // 6 dp in pixels, e.g. 12 px at density 2; the track and the arc share this width so the
        // arc covers the ring exactly.
        trackPaint.setStrokeWidth(6 * density);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(6 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.GREEN);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /**
     * Colour of the ring behind the progress arc.
     */
    public void setTintColor(int color) {
        trackPaint.setColor(color);
        invalidate();
    }

    /**
     * Image drawn in the middle instead of the percentage.
     */
    public void setProgressImage(@DrawableRes int resId) {
        progressImage = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    /**
     * Extra margins (dp) between the ring and the middle image.
     */
    public void setProgressImageMargin(int horizontal, int vertical) {
        float density = getResources().getDisplayMetrics().density;
        // The cast truncates: 5 dp at density 1.5 is 7.5 px, stored as 7.
        imageMarginHorizontal = (int) (horizontal * density);
        imageMarginVertical = (int) (vertical * density);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = progressPaint.getStrokeWidth();
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The stroke is centred on the oval edge, so removing one full stroke width keeps the
        // outer half inside the content box; 200x150 content with a 12 px stroke gives 138.
        float size = Math.min(w, h) - stroke;
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        arcRect.set(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f);
        canvas.drawOval(arcRect, trackPaint);
        // Starts at -90 degrees, the top, and sweeps clockwise; progress 25 gives a 90 degree
        // quarter ring.
        canvas.drawArc(arcRect, -90, 360f * progress / 100f, false, progressPaint);

        if (progressImage != null) {
            // Pulled in one stroke from the ring's radius; size 138 and stroke 12 give 57.
            int half = (int) (size / 2f - stroke);
            int left = (int) cx - half + imageMarginHorizontal;
            int right = (int) cx + half - imageMarginHorizontal;
            int top = (int) cy - half + imageMarginVertical;
            int bottom = (int) cy + half - imageMarginVertical;
            // Margins large enough to invert the box skip the image instead of drawing it with
            // negative size.
            if (right > left && bottom > top) {
                progressImage.setBounds(left, top, right, bottom);
                progressImage.draw(canvas);
            }
        } else {
            textPaint.setTextSize(size / 4f);
            // ascent is negative, so this moves the baseline down until the ascent-to-descent span
            // is centred on cy.
            float textY = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(progress + "%", cx, textY, textPaint);
        }
    }
}
