package com.belvovio.digitaldnang.controller.task;

import android.app.Activity;

import com.belvovio.utils.Hex;

/**
 * The OTP seed kept on the key's smartcard: GetDataTask reads, with the PIN (the argument), the
 * data object labelled SEED_LABEL, whose value is the seed as ASCII hex; the result is the seed's
 * raw bytes, ready for Base32 and Totp.
 */
public class DeriveOtpSeedTask extends GetDataTask {

    static final String SEED_LABEL = "OTP seed";

    public DeriveOtpSeedTask(Activity context, String message) {
        super(context, message);
    }

    @Override
    protected AsyncTaskResult<byte[]> doInBackground(String... params) {
        if (params.length < 1) {
            return new AsyncTaskResult<>(new IllegalArgumentException());
        }
        AsyncTaskResult<byte[]> data = super.doInBackground(params[0], SEED_LABEL);
        if (data.getException() != null) {
            return data;
        }
        try {
            return new AsyncTaskResult<>(Hex.decode(data.getValue()));
        } catch (RuntimeException e) {
            crashService.log(e);
            return new AsyncTaskResult<>(e);
        }
    }
}
