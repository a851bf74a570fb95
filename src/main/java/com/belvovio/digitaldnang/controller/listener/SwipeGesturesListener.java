/*
 * Turns raw touch events on a view into four swipe callbacks. onTouch passes every event to a
 * GestureDetector, whose private listener measures each fling and calls onSwipeRight, onSwipeLeft,
 * onSwipeTop or onSwipeBottom. Those four methods are empty here, so a subclass overrides the ones
 * it needs. The onDownMode flag, set at construction, decides whether the detector claims the
 * initial press.
 */
package com.belvovio.digitaldnang.controller.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Intercept user swipe events
 *
 */

public class SwipeGesturesListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    /**
     * Read by GestureListener.onDown on every press; it is true unless the second constructor
     * changes it. Because it is a boxed Boolean, passing null there makes onDown throw when it
     * unboxes the value.
     */
    private  Boolean onDownMode = true;



    public SwipeGesturesListener(Context ctx) {
        gestureDetector = new GestureDetector(ctx, new GestureListener());
    }

    /**
     * Chains to the one-argument constructor first so the detector exists before the mode is
     * replaced.
     */
    public SwipeGesturesListener(Context applicationContext, Boolean onDownMode  ) {
        this(applicationContext);
        this.onDownMode = onDownMode ;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeRight() {}

    public void onSwipeLeft() {}

    public void onSwipeTop() {}

    public void onSwipeBottom() {}




    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_THRESHOLD = 100;

        private static final int SWIPE_VELOCITY_THRESHOLD = 100;


        // onDownMode = true ==> onDown return super.onDown(e);
        // onDownMode = false ==> onDown return true;
        @Override
        public boolean onDown(MotionEvent e) {

            // SimpleOnGestureListener.onDown returns false, so in the default mode the press is
            // reported as not consumed and the view's own touch handling still runs. Returning
            // true claims the gesture, so the later move and up events reach the detector and a
            // fling can be recognised.
            return onDownMode ? super.onDown(e) : true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();



                // A swipe counts as horizontal only when the X distance is strictly larger than
                // the Y distance, so a tie goes to the vertical test. For example, diffX 150,
                // diffY -40 and velocityX 800 give onSwipeRight. With diffX -80, neither swipe
                // fires, because 80 is not over the threshold of 100.
                if(Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        result = true;
                    }
                } else
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffY > 0) {
                            onSwipeBottom();
                        } else {
                            onSwipeTop();
                        }
                        result = true;

                }



            } catch (Exception exception) {
                // Any exception while reading the two events, such as a null start event, is
                // printed, and the fling is reported as not handled.
                exception.printStackTrace();
            }
            return result;
        }
    }


}
