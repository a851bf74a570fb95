/*
 * Vertical wheel picker that draws its string items around a centre band and reports the item that
 * settles there. A single float offset, in pixels, drives everything. Drags change the offset
 * directly, and flings and snaps run through an OverScroller that computeScroll() feeds back into
 * setOffset(). When a touch or an animation ends, snapToNearest() rounds the offset to a whole
 * item, animates to it and updates the selection. In loop mode the item indices wrap with
 * normalize(). Otherwise setOffset() clamps the offset to the range of the first through last
 * item.
 */
package com.belvovio.digitaldnang.view.iOSPickerView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * iOS-style wheel picker: the items scroll vertically, the one in the middle band is selected.
 * By default the list loops; setNotLoop() makes it stop at the first and last item.
 */
public class LoopView extends View {

    /**
     * The measured height is five rows, and onDraw fades items out over about 3.5 rows from the
     * centre.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Runs both flings and snap animations, and computeScroll reads its position every frame.
     */
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;

    /**
     * A private copy made in setItems, so the caller's list can change without affecting the
     * wheel.
     */
    private List<String> items = new ArrayList<>();
    private boolean loop = true;
    /**
     * 40 dp per row, as are the text sizes and line width below, all scaled by screen density.
     */
    private float itemHeight;
    /** Scroll offset in pixels; item i is centred when offset == i * itemHeight. */
    private float offset;
    /**
     * Only snapToNearest, setInitPosition and setItems change it.
     */
    private int selectedIndex;
    private OnItemSelectedListener listener;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * density);
        textPaint.setColor(Color.GRAY);
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
        centerTextPaint.setTextSize(19 * density);
        centerTextPaint.setColor(Color.BLACK);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(density);
        itemHeight = 40 * density;
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling or snap so that the finger catches the wheel where it is.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, which raises the offset and
                // brings later items to the centre.
                setOffset(offset + distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // In loop mode the bounds are half of the int range, leaving room for the
                // scroller's arithmetic. Without looping, 10 items of 120 px allow 0 to 1080.
                int min = loop ? Integer.MIN_VALUE / 2 : 0;
                int max = loop ? Integer.MAX_VALUE / 2 : (int) (Math.max(0, items.size() - 1) * itemHeight);
                // The velocity is negated because the offset grows as the content moves up.
                scroller.fling(0, (int) offset, 0, (int) -velocityY, 0, 0, min, max);
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    public void setNotLoop() {
        loop = false;
        // Clamps the current offset right away, since it may lie outside the non-looping range.
        setOffset(offset);
    }

    public void setItems(List<String> items) {
        this.items = items != null ? new ArrayList<>(items) : new ArrayList<String>();
        // The selection resets to the first item without calling the listener.
        selectedIndex = 0;
        offset = 0;
        invalidate();
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedItemIndex() {
        return selectedIndex;
    }

    public void setInitPosition(int index) {
        // Checked against the current items, so this must come after setItems. Out-of-range
        // indices are ignored, and the listener is not called.
        if (index >= 0 && index < items.size()) {
            setOffset(index * itemHeight);
            selectedIndex = index;
        }
    }

    private void setOffset(float newOffset) {
        if (!loop) {
            // An empty list gives a max of 0, pinning the offset at 0.
            float max = Math.max(0, items.size() - 1) * itemHeight;
            newOffset = Math.max(0, Math.min(max, newOffset));
        }
        offset = newOffset;
        invalidate();
    }

    private int normalize(int index) {
        int size = items.size();
        if (size == 0) {
            return 0;
        }
        // Java's % keeps the sign, so the size is added before taking % again. For example, −1
        // with 5 items gives (−1 + 5) % 5 = 4, and an empty list gives 0.
        return ((index % size) + size) % size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows plus padding. resolveSize still honours the parent's limits.
        int desiredHeight = (int) (itemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first, so a fling started on ACTION_UP is already running when
        // isFinished() is checked below. That finished fling is snapped later in computeScroll
        // instead.
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            snapToNearest();
        }
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps a scrolling parent from taking over the vertical drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Scroller positions go through setOffset, so non-looping bounds still apply during an
            // animation.
            setOffset(scroller.getCurrY());
            if (scroller.isFinished()) {
                snapToNearest();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    private void snapToNearest() {
        if (items.isEmpty()) {
            return;
        }
        // With 120 px rows and offset 130, the index is round(1.08) = 1, and the wheel moves by
        // 120 − 130 = −10 px over 200 ms.
        int index = Math.round(offset / itemHeight);
        scroller.startScroll(0, (int) offset, 0, (int) (index * itemHeight - offset), 200);
        int newSelected = normalize(index);
        if (!loop) {
            // Without looping, the rounded index is clamped to a valid item instead of wrapped.
            newSelected = Math.max(0, Math.min(items.size() - 1, index));
        }
        // The listener hears of any new rounded index. Whether it also fires when the index is
        // unchanged depends on the scroller's state just after startScroll.
        if (newSelected != selectedIndex || scroller.isFinished()) {
            selectedIndex = newSelected;
            if (listener != null) {
                listener.onItemSelected(selectedIndex);
            }
        }
        postInvalidateOnAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items.isEmpty()) {
            return;
        }
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // Integer division makes VISIBLE_ITEMS / 2 equal 2. The range starts three rows above the
        // row at the offset and covers eight rows, which is enough to reach the fade limit on both
        // sides.
        int first = (int) Math.floor(offset / itemHeight) - VISIBLE_ITEMS / 2 - 1;
        int last = first + VISIBLE_ITEMS + 2;
        for (int i = first; i <= last; i++) {
            if (!loop && (i < 0 || i >= items.size())) {
                continue;
            }
            // Item i sits i rows below the centre, shifted up by the offset, so item 2 is centred
            // when the offset equals 2 × itemHeight.
            float y = centerY + i * itemHeight - offset;
            // The distance is measured in units of 3.5 rows. With 120 px rows, an item 240 px away
            // gives 240 / 420 ≈ 0.57 and alpha 109, and from 420 px on the item is not drawn.
            float distance = Math.abs(y - centerY) / (itemHeight * (VISIBLE_ITEMS / 2f + 1));
            if (distance >= 1f) {
                continue;
            }
            // Only an item within half a row of the centre uses the larger black paint.
            boolean center = Math.abs(y - centerY) < itemHeight / 2f;
            Paint paint = center ? centerTextPaint : textPaint;
            paint.setAlpha((int) (255 * (1f - distance)));
            // Ascent is negative, so subtracting half of descent + ascent centres the glyphs
            // vertically on y.
            float baseline = y - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(items.get(normalize(i)), centerX, baseline, paint);
        }
        // These two lines mark the band that holds the selected item.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
    }
}
