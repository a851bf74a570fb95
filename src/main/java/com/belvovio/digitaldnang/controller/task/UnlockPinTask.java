/*
 * Unlocks the smartcard PIN through CryptokiProvider with the two given strings. A
 * CryptokiException is logged to the crash service and returned as an error result, and success
 * returns an empty result.
 */
package com.belvovio.digitaldnang.controller.task;

import android.app.Activity;

import com.belvovio.digitaldnang.controller.exception.CryptokiException;
import com.belvovio.digitaldnang.controller.security.CryptokiProvider;

public class UnlockPinTask extends CryptokiAsyncTask<String, Void> {
    public static final int REQUEST_CODE = 1;

    public UnlockPinTask(Activity context, String description) {
        super(context, description);
    }

    @Override
    protected AsyncTaskResult<Void> doInBackground(String... params) {
        // params[0] and params[1] are passed to unlockPin in that order; fewer than two gives an
        // error result.
        if (params.length < 2) {
            return new AsyncTaskResult<>(new IllegalArgumentException());
        }

        Exception exception = null;

        try {
            CryptokiProvider.getInstance().unlockPin(getContext(), params[0], params[1]);
        } catch (CryptokiException e) {
            exception = e;
            crashService.log(exception);
        }

        if (exception != null) {
            return new AsyncTaskResult<>(exception);
        }

        return new AsyncTaskResult<>();
    }
}
