/*
 * Logs in with the PIN and reads a data object's value by its label. DeriveOtpSeedTask reuses this
 * through super.doInBackground with its own label.
 */
package com.belvovio.digitaldnang.controller.task;

import android.app.Activity;

import com.belvovio.digitaldnang.controller.exception.CryptokiException;
import com.belvovio.digitaldnang.controller.security.CryptokiProvider;

import java.nio.charset.StandardCharsets;

/**
 * Reads the value of a data object of the smartcard. Arguments: the PIN and the object's label.
 */
public class GetDataTask extends CryptokiAsyncTask<String, byte[]> {

    public GetDataTask(Activity context, String message) {
        super(context, message);
    }

    @Override
    protected AsyncTaskResult<byte[]> doInBackground(String... params) {
        // Both the PIN and the label are required; a missing or null one fails with
        // IllegalArgumentException.
        if (params.length < 2 || params[0] == null || params[1] == null) {
            return new AsyncTaskResult<>(new IllegalArgumentException());
        }
        try {
            // The label is matched as its UTF-8 bytes.
            byte[] data = CryptokiProvider.getInstance().getData(getContext(), params[0],
                    params[1].getBytes(StandardCharsets.UTF_8));
            return new AsyncTaskResult<>(data);
        } catch (CryptokiException e) {
            crashService.log(e);
            return new AsyncTaskResult<>(e);
        }
    }
}
