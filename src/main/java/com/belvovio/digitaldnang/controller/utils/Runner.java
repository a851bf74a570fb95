package com.belvovio.digitaldnang.controller.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs code on the main thread.
 */
public final class Runner {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private Runner() {
    }

    /**
     * Posts runnable to the main thread, to run after delayMillis milliseconds.
     */
    public static void runDelayed(Runnable runnable, long delayMillis) {
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }
}
