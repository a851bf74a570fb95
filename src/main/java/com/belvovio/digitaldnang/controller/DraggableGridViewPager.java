/*
 * All items are children of this one ViewGroup. Pages sit side by side, one view width apart, so
 * paging is horizontal scrolling of the group itself. dispatchTouchEvent sees every event before
 * the children. It either passes touches through, scrolls with the finger and then settles through
 * the Scroller and computeScroll, or, once the long-press runnable fires, moves one child by
 * translation. Every adapter change rebuilds all children, so drag state survives by child index
 * rather than by view. The gesture fields are reset on each down and release.
 */
package com.belvovio.digitaldnang.controller;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Scroller;

import com.belvovio.digitaldnang.controller.adapter.HomeGridViewAdapter;
import com.belvovio.digitaldnang.controller.utils.GraphicsUtility;

/**
 * Home grid: the adapter's items laid out in pages of columns x rows (3x3 on phones, 5x4 = 20
 * on tablets, matching HomeGridViewAdapter), paged horizontally like a ViewPager. A long press
 * picks an item up; dropping it on another cell moves it there (HomeGridViewAdapter.swapItems).
 * Holding a dragged item at the left/right edge turns the page, and an extra empty page is
 * offered past the last one.
 */
public class DraggableGridViewPager extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public interface OnRearrangeListener {
        void onRearrange(int oldIndex, int newIndex);
    }

    /**
     * These values are reported to OnPageChangeListener.onPageScrollStateChanged through
     * setScrollState, which reports only changes.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /**
     * NONE passes events to the children, PAGING scrolls the group with the finger, and DRAG_ITEM
     * moves the picked-up child.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_PAGING = 1;
    private static final int MODE_DRAG_ITEM = 2;

    /**
     * Milliseconds for a settle of one full page width or more. Shorter moves scale down from
     * this, with a 100 ms floor in smoothScrollTo.
     */
    private static final int MAX_SETTLE_DURATION = 600;
    /**
     * Converted to px/s with the screen density. A slower release settles to the nearest page
     * instead of flinging.
     */
    private static final int MIN_FLING_VELOCITY_DP = 400;
    /**
     * Milliseconds an item must be held at a side edge before the first page turn, and between
     * further turns.
     */
    private static final long EDGE_PAGE_DELAY = 700;
    private static final float DRAG_SCALE = 1.15f;

    private final int colCount;
    private final int rowCount;
    private final int pageSize;
    private final int gridGap;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final int edgeSize;
    private final Scroller scroller;

    private BaseAdapter adapter;
    /**
     * Any change or invalidation of the adapter's data rebuilds every child.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }

        @Override
        public void onInvalidated() {
            dataSetChanged();
        }
    };

    private OnPageChangeListener onPageChangeListener;
    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;
    private OnRearrangeListener onRearrangeListener;

    private int currentItem;
    private int pageCount;
    private int scrollState = SCROLL_STATE_IDLE;

    private int mode = MODE_NONE;
    private float downX;
    private float downY;
    private float lastX;
    /**
     * Set when a child handled ACTION_DOWN. In that case the grid fires no item click of its own
     * on release.
     */
    private boolean childConsumedDown;
    private boolean moved;
    private boolean longPressed;
    private VelocityTracker velocityTracker;

    /**
     * Set to -1 when nothing is held. dataSetChanged drops draggedView but keeps this index, so
     * restoreDraggedView can find the rebuilt child.
     */
    private int draggedIndex = -1;
    private View draggedView;
    /**
     * Touch point where the drag began. The item's translation is the finger's offset from it, and
     * the point is shifted when a page turns under the item.
     */
    private float dragTouchX;
    private float dragTouchY;
    /**
     * -1 for the left edge, 1 for the right edge, 0 for neither. The edge timer is rearmed only
     * when this changes.
     */
    private int edgeDirection;
    /**
     * Allows at most one extra empty page per drag. Cleared on drop.
     */
    private boolean fakePageAdded;

    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            onLongPress();
        }
    };

    private final Runnable edgePageRunnable = new Runnable() {
        @Override
        public void run() {
            turnPageWhileDragging();
        }
    };

    public DraggableGridViewPager(Context context) {
        this(context, null);
    }

    public DraggableGridViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableGridViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        boolean tablet = GraphicsUtility.isTablet(context);
        colCount = tablet ? 5 : 3;
        rowCount = tablet ? 4 : 3;
        pageSize = colCount * rowCount;
        float density = context.getResources().getDisplayMetrics().density;
        // For example, at density 3 the gap is 24 px, the edge zone 96 px and the minimum fling
        // 1200 px/s.
        gridGap = (int) (8 * density);
        edgeSize = (int) (32 * density);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = (int) (MIN_FLING_VELOCITY_DP * density);
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        scroller = new Scroller(context, new DecelerateInterpolator());
        // Makes getChildDrawingOrder apply, so the held item is drawn on top.
        setChildrenDrawingOrderEnabled(true);
        // Lets the enlarged, translated item draw outside its cell.
        setClipChildren(false);
    }

    public void setAdapter(BaseAdapter adapter) {
        // The observer moves to the new adapter, so the old adapter no longer rebuilds this view.
        // A null adapter gives an empty grid with no pages.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        // Registering an observer does not report the current data, so the children are built
        // here.
        dataSetChanged();
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.onPageChangeListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    public void setOnRearrangeListener(OnRearrangeListener listener) {
        this.onRearrangeListener = listener;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = Math.max(0, pageCount);
        // If the shown page no longer exists, the view jumps to the new last page, or to 0 when
        // there are no pages.
        if (currentItem > 0 && currentItem >= this.pageCount) {
            setCurrentItemInternal(Math.max(0, this.pageCount - 1), false, true, 0);
        }
        requestLayout();
    }

    /**
     * Moves to page item (clamped to the existing pages). With always false nothing happens when
     * that page is already shown. velocity (px/s) shortens the smooth scroll.
     */
    public void setCurrentItemInternal(int item, boolean smoothScroll, boolean always, int velocity) {
        // With no pages only the index is reset: nothing scrolls and no listener is called.
        if (pageCount <= 0) {
            currentItem = 0;
            return;
        }
        item = Math.max(0, Math.min(item, pageCount - 1));
        int width = getWidth();
        boolean changed = item != currentItem;
        // With always true the view re-scrolls even to the page already shown. The release and
        // settle paths use this to pull a half-scrolled view back.
        if (!always && !changed && (width == 0 || getScrollX() == item * width)) {
            return;
        }
        currentItem = item;
        // Before the first layout the width is 0, so only currentItem is stored, and onLayout
        // scrolls there later.
        if (width > 0) {
            int destX = item * width;
            if (smoothScroll) {
                smoothScrollTo(destX, velocity);
            } else {
                // Stops any running settle, so computeScroll does not move the view away from
                // destX.
                scroller.forceFinished(true);
                scrollTo(destX, 0);
                setScrollState(SCROLL_STATE_IDLE);
            }
        }
        if (changed && onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(item);
        }
    }

    private void dataSetChanged() {
        // Views are not reused. Translation, scale and alpha set on the old children are lost,
        // which is why restoreDraggedView exists.
        removeAllViews();
        draggedView = null;
        int count = adapter != null ? adapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(i, null, this);
            if (child != null) {
                addView(child);
            }
        }
        // Rounds up. For example, 10 items with pageSize 9 give 2 pages, and 0 items give 0 pages.
        pageCount = (count + pageSize - 1) / pageSize;
        if (currentItem >= pageCount) {
            currentItem = Math.max(0, pageCount - 1);
        }
        requestLayout();
        invalidate();
    }

    private int cellWidth() {
        int w = getWidth() > 0 ? getWidth() : getMeasuredWidth();
        // For example, width 1080, no padding, 3 columns and a 24 px gap give (1080 - 48) / 3 =
        // 344 px.
        return Math.max(0, (w - getPaddingLeft() - getPaddingRight() - gridGap * (colCount - 1)) / colCount);
    }

    private int cellHeight() {
        int h = getHeight() > 0 ? getHeight() : getMeasuredHeight();
        return Math.max(0, (h - getPaddingTop() - getPaddingBottom() - gridGap * (rowCount - 1)) / rowCount);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Same formula as cellWidth and cellHeight, but using the size just measured, since
        // getWidth may still hold the previous layout's value.
        int cw = Math.max(0, (width - getPaddingLeft() - getPaddingRight() - gridGap * (colCount - 1)) / colCount);
        int ch = Math.max(0, (height - getPaddingTop() - getPaddingBottom() - gridGap * (rowCount - 1)) / rowCount);
        int cws = MeasureSpec.makeMeasureSpec(cw, MeasureSpec.EXACTLY);
        int chs = MeasureSpec.makeMeasureSpec(ch, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cws, chs);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int cw = cellWidth();
        int ch = cellHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // For example, with pageSize 9 child 10 is on page 1 at column 1, row 0. Its left is
            // width + paddingLeft + cw + gridGap.
            int page = i / pageSize;
            int index = i % pageSize;
            int col = index % colCount;
            int row = index / colCount;
            int left = page * width + getPaddingLeft() + col * (cw + gridGap);
            int top = getPaddingTop() + row * (ch + gridGap);
            child.layout(left, top, left + cw, top + ch);
        }
        // Skipped while the finger is paging or a settle is running, or the view would jump to the
        // page edge mid-gesture.
        if (mode != MODE_PAGING && scroller.isFinished()) {
            scrollTo(currentItem * width, 0);
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // The dragged item is drawn last, over the others, without changing the child order.
        if (draggedIndex < 0 || draggedIndex >= childCount) {
            return i;
        }
        // For example, with draggedIndex 2 and 5 children, the order is 0, 1, 3, 4, 2.
        if (i == childCount - 1) {
            return draggedIndex;
        }
        return i >= draggedIndex ? i + 1 : i;
    }

    private void smoothScrollTo(int destX, int velocity) {
        int sx = getScrollX();
        int dx = destX - sx;
        if (dx == 0) {
            scroller.forceFinished(true);
            setScrollState(SCROLL_STATE_IDLE);
            return;
        }
        int width = Math.max(1, getWidth());
        // For example, a half-page move takes 300 ms. At 2000 px/s over 540 px the velocity bound
        // is 540 ms, so 300 ms stays.
        int duration = (int) (MAX_SETTLE_DURATION * Math.min(1f, Math.abs(dx) / (float) width));
        velocity = Math.abs(velocity);
        if (velocity > 0) {
            duration = Math.min(duration, Math.round(1000f * Math.abs(dx) / velocity) * 2);
        }
        scroller.startScroll(sx, 0, dx, 0, Math.max(100, duration));
        setScrollState(SCROLL_STATE_SETTLING);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // Each frame applies the scroller's position and asks for another frame. Once it finishes,
        // a settle is reported as idle.
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
            return;
        }
        if (scrollState == SCROLL_STATE_SETTLING) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int width = getWidth();
        if (onPageChangeListener != null && width > 0) {
            // For example, l = 1500 and width 1080 give position 1, offset 420 px, fraction about
            // 0.39.
            int position = l / width;
            int offsetPixels = l - position * width;
            onPageChangeListener.onPageScrolled(position, offsetPixels / (float) width, offsetPixels);
        }
    }

    private void setScrollState(int state) {
        if (scrollState == state) {
            return;
        }
        scrollState = state;
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Index of the visible child under (x, y) in view coordinates, or -1.
     */
    private int childIndexAt(float x, float y) {
        // Uses content coordinates. Children of other pages lie a page width further away, so only
        // the visible page can match.
        int px = (int) x + getScrollX();
        int py = (int) y + getScrollY();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The held item is skipped, so a lookup under it finds the item beneath.
            if (i == draggedIndex) {
                continue;
            }
            if (px >= child.getLeft() && px < child.getRight() && py >= child.getTop() && py < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Cell index (whether or not it holds a view) under (x, y), or -1 outside the grid.
     */
    private int cellIndexAt(float x, float y) {
        int width = getWidth();
        int cw = cellWidth();
        int ch = cellHeight();
        if (width <= 0 || cw <= 0 || ch <= 0) {
            return -1;
        }
        int px = (int) x + getScrollX();
        int page = px / width;
        // Integer division puts a point in a gap into the cell to its left or above.
        int col = (px - page * width - getPaddingLeft()) / (cw + gridGap);
        int row = ((int) y - getPaddingTop()) / (ch + gridGap);
        if (col < 0 || col >= colCount || row < 0 || row >= rowCount) {
            return -1;
        }
        int index = page * pageSize + row * colCount + col;
        // A cell past the last child gives -1, so dropping there moves nothing.
        return index < getChildCount() ? index : -1;
    }

    private void cancelChildrenTouch(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        // Sent through super so the children end their pressed state without passing through this
        // view's own gesture handling again.
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Overriding dispatch rather than onInterceptTouchEvent lets the grid see every event and
        // still decide, per gesture, whether children get the rest.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mode = MODE_NONE;
                moved = false;
                longPressed = false;
                downX = lastX = ev.getX();
                downY = ev.getY();
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    setScrollState(SCROLL_STATE_IDLE);
                }
                // Cancelled by the first move past the slop, by release and by detach.
                postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                childConsumedDown = super.dispatchTouchEvent(ev);
                // The grid always claims the gesture, so it gets the following events whatever the
                // children return.
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                float x = ev.getX();
                float dx = x - downX;
                float dy = ev.getY() - downY;
                if (!moved && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    moved = true;
                    if (mode == MODE_NONE) {
                        removeCallbacks(longPressRunnable);
                        // Only a mostly horizontal move with more than one page starts paging.
                        // Other moves stay in NONE and keep going to the children.
                        if (Math.abs(dx) > Math.abs(dy) && pageCount > 1) {
                            mode = MODE_PAGING;
                            lastX = x;
                            cancelChildrenTouch(ev);
                            // Stops a scrolling parent from taking the gesture once paging has
                            // begun.
                            getParent().requestDisallowInterceptTouchEvent(true);
                            setScrollState(SCROLL_STATE_DRAGGING);
                        }
                    }
                }
                if (mode == MODE_PAGING) {
                    // For example, 3 pages at width 1080 limit the scroll to 0 through 2160.
                    int maxX = Math.max(0, (pageCount - 1) * getWidth());
                    int newX = (int) Math.max(0, Math.min(maxX, getScrollX() + (lastX - x)));
                    scrollTo(newX, 0);
                    lastX = x;
                    return true;
                }
                if (mode == MODE_DRAG_ITEM) {
                    moveDraggedView(ev.getX(), ev.getY());
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                removeCallbacks(longPressRunnable);
                boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (mode == MODE_PAGING) {
                    // The unit 1000 gives pixels per second, capped at the system's maximum fling
                    // speed.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) velocityTracker.getXVelocity();
                    settlePage(velocity);
                } else if (mode == MODE_DRAG_ITEM) {
                    // A cancel passes -1, so the item returns to its place without a move.
                    dropDraggedView(up ? ev.getX() : -1, up ? ev.getY() : -1);
                } else {
                    super.dispatchTouchEvent(ev);
                    // A click needs a release with no move past the slop, no long press and no
                    // child that took the down.
                    if (up && !moved && !longPressed && !childConsumedDown) {
                        performItemClick(ev.getX(), ev.getY());
                    }
                    // A touch stopped the settle animation: a release that did not page settles again.
                    if (getScrollX() != currentItem * getWidth()) {
                        // A down aborts any settle, so a tap or vertical move during one leaves
                        // the view between pages until re-scrolled here.
                        setCurrentItemInternal(currentItem, true, true, 0);
                    }
                }
                mode = MODE_NONE;
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
            }
            default:
                // Other actions, such as extra pointers, reach the children only when no grid
                // gesture is running.
                return mode == MODE_NONE ? super.dispatchTouchEvent(ev) : true;
        }
    }

    private void settlePage(int velocity) {
        int width = Math.max(1, getWidth());
        int page = currentItem;
        float offset = (getScrollX() - currentItem * width) / (float) width;
        if (Math.abs(velocity) > minFlingVelocity) {
            // A negative velocity (finger moving left) goes to the next page. A fling back against
            // the current offset stays on currentItem. For example, on page 1 scrolled 300 px
            // toward page 2, a fast rightward fling stays on 1 rather than jumping to 0.
            page = velocity < 0 ? currentItem + 1 : currentItem - 1;
            if (offset > 0 && velocity > 0) {
                page = currentItem;
            } else if (offset < 0 && velocity < 0) {
                page = currentItem;
            }
        } else {
            // For example, scrollX 1700 at width 1080 rounds 1.57 to page 2.
            // setCurrentItemInternal clamps the result.
            page = Math.round(getScrollX() / (float) width);
        }
        setCurrentItemInternal(page, true, true, velocity);
    }

    private void performItemClick(float x, float y) {
        int index = childIndexAt(x, y);
        if (index < 0 || onItemClickListener == null) {
            return;
        }
        View child = getChildAt(index);
        if (child.getVisibility() != VISIBLE) {
            return;
        }
        playSoundEffect(android.view.SoundEffectConstants.CLICK);
        // There is no AdapterView to pass, so the parent argument is null. Without an adapter the
        // position doubles as the id.
        onItemClickListener.onItemClick(null, child, index, adapter != null ? adapter.getItemId(index) : index);
    }

    private void onLongPress() {
        if (mode != MODE_NONE || moved) {
            return;
        }
        // Uses the down point, because the press did not move past the slop.
        int index = childIndexAt(downX, downY);
        if (index < 0) {
            return;
        }
        View child = getChildAt(index);
        if (child.getVisibility() != VISIBLE) {
            return;
        }
        longPressed = true;
        // The drag starts whatever the listener returns.
        if (onItemLongClickListener != null) {
            onItemLongClickListener.onItemLongClick(null, child, index, adapter != null ? adapter.getItemId(index) : index);
        }
        // Pick the item up.
        performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
        // Ends the children's press handling of this gesture, since later events now move the
        // item.
        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        getParent().requestDisallowInterceptTouchEvent(true);
        mode = MODE_DRAG_ITEM;
        draggedIndex = index;
        draggedView = child;
        dragTouchX = downX;
        dragTouchY = downY;
        child.animate().scaleX(DRAG_SCALE).scaleY(DRAG_SCALE).alpha(0.8f).setDuration(150).start();
        invalidate();
    }

    private void moveDraggedView(float x, float y) {
        if (draggedView == null) {
            return;
        }
        // The item follows the finger by its offset from the touch point where the drag began.
        draggedView.setTranslationX(x - dragTouchX);
        draggedView.setTranslationY(y - dragTouchY);
        int direction = 0;
        if (x < edgeSize) {
            direction = -1;
        } else if (x > getWidth() - edgeSize) {
            direction = 1;
        }
        // Holding still inside an edge fires the turn after EDGE_PAGE_DELAY. Leaving the edge
        // cancels it.
        if (direction != edgeDirection) {
            edgeDirection = direction;
            removeCallbacks(edgePageRunnable);
            if (direction != 0) {
                postDelayed(edgePageRunnable, EDGE_PAGE_DELAY);
            }
        }
    }

    /**
     * While an item is held at an edge: moves one page that way, first adding an empty page when
     * moving past the last one.
     */
    private void turnPageWhileDragging() {
        if (mode != MODE_DRAG_ITEM || edgeDirection == 0) {
            return;
        }
        int target = currentItem + edgeDirection;
        // Happens only when moving past the last page, and only once per drag.
        if (target >= pageCount && adapter instanceof HomeGridViewAdapter && !fakePageAdded) {
            // The adapter rebuilds the views, so the dragged view is looked up again by index.
            fakePageAdded = true;
            float tx = draggedView != null ? draggedView.getTranslationX() : 0;
            float ty = draggedView != null ? draggedView.getTranslationY() : 0;
            ((HomeGridViewAdapter) adapter).createFakePage();
            restoreDraggedView(tx, ty);
        }
        // Checked after createFakePage, so a page the adapter reported through the observer
        // already counts in pageCount.
        if (target >= 0 && target < pageCount) {
            int width = getWidth();
            float oldScroll = getScrollX();
            setCurrentItemInternal(target, false, true, 0);
            if (draggedView != null) {
                // Keep the item under the finger while the page moves below it.
                dragTouchX -= (getScrollX() - oldScroll);
                draggedView.setTranslationX(draggedView.getTranslationX() + (getScrollX() - oldScroll));
            }
            if (width > 0) {
                // While the item stays at the edge, the view keeps turning a page every
                // EDGE_PAGE_DELAY.
                postDelayed(edgePageRunnable, EDGE_PAGE_DELAY);
            }
        }
    }

    private void restoreDraggedView(float tx, float ty) {
        // The held child is looked up by index again, because the rebuild made new views without
        // the drag look.
        if (draggedIndex >= 0 && draggedIndex < getChildCount()) {
            draggedView = getChildAt(draggedIndex);
            draggedView.setScaleX(DRAG_SCALE);
            draggedView.setScaleY(DRAG_SCALE);
            draggedView.setAlpha(0.8f);
            draggedView.setTranslationX(tx);
            draggedView.setTranslationY(ty);
        }
    }

    private void dropDraggedView(float x, float y) {
        removeCallbacks(edgePageRunnable);
        edgeDirection = 0;
        int oldIndex = draggedIndex;
        View view = draggedView;
        // Cleared before the adapter is told of changes, because the rebuild would otherwise leave
        // these pointing at removed views.
        draggedIndex = -1;
        draggedView = null;
        if (view != null) {
            view.animate().cancel();
            view.setTranslationX(0);
            view.setTranslationY(0);
            view.setScaleX(1f);
            view.setScaleY(1f);
            view.setAlpha(1f);
        }
        // The target cell comes from the release point, so a finger ending in a gap lands on the
        // cell to its left or above.
        int target = x >= 0 ? cellIndexAt(x, y) : -1;
        if (adapter instanceof HomeGridViewAdapter) {
            HomeGridViewAdapter gridAdapter = (HomeGridViewAdapter) adapter;
            if (target >= 0 && oldIndex >= 0 && target != oldIndex) {
                int newIndex = gridAdapter.swapItems(oldIndex, target);
                // When the page index it returns is not negative, that page is shown without
                // animation.
                int page = gridAdapter.removeFakePages(false);
                gridAdapter.saveWidgetOrder();
                gridAdapter.notifyDataSetChanged();
                if (page >= 0) {
                    setCurrentItemInternal(page, false, true, 0);
                }
                if (onRearrangeListener != null) {
                    onRearrangeListener.onRearrange(oldIndex, newIndex);
                }
            } else if (fakePageAdded) {
                // No move was made, but an empty page was added during this drag, so it is removed
                // again.
                gridAdapter.removeFakePages(true);
            }
        }
        fakePageAdded = false;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending long-press and edge turns would otherwise run on a detached view.
        removeCallbacks(longPressRunnable);
        removeCallbacks(edgePageRunnable);
        super.onDetachedFromWindow();
    }
}
