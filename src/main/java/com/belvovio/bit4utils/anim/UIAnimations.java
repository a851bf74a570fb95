package com.belvovio.bit4utils.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Small view animations.
 */
public final class UIAnimations {

    private static final long ZOOM_DURATION_MS = 600;
    private static final float ZOOM_FACTOR = 1.2f;

    private UIAnimations() {
    }

    /** Stops and removes any animation running on the view. */
    public static void clearAnimation(View view) {
        if (view != null) {
            view.clearAnimation();
        }
    }

    /** Starts an endless pulse: the view grows around its centre and shrinks back. */
    public static void ZoomInAndOut(View view) {
        if (view == null) {
            return;
        }
        ScaleAnimation pulse = new ScaleAnimation(
                1f, ZOOM_FACTOR, 1f, ZOOM_FACTOR,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(ZOOM_DURATION_MS);
        pulse.setRepeatCount(Animation.INFINITE);
        pulse.setRepeatMode(Animation.REVERSE);
        view.startAnimation(pulse);
    }
}
