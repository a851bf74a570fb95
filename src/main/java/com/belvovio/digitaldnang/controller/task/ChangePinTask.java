/*
 * Background task that calls CryptokiProvider.changePin with the first two strings passed to
 * execute. It returns an empty result on success or a result holding the failure.
 */
package com.belvovio.digitaldnang.controller.task;

import android.app.Activity;

import com.belvovio.digitaldnang.controller.exception.CryptokiException;
import com.belvovio.digitaldnang.controller.security.CryptokiProvider;

public class ChangePinTask extends CryptokiAsyncTask<String,Void> {

    public final static int REQUEST_CODE = 1;

    public ChangePinTask(Activity context, String message) {
        super(context, message);
    }

    @Override
    protected AsyncTaskResult<Void> doInBackground(String... password) {
        Exception cryptokiException = null;
        // Fewer than two strings give an IllegalArgumentException result, and any strings past the
        // second are ignored.
        if (password.length<2){
            cryptokiException = new IllegalArgumentException();
        }
        else {
            try{
                CryptokiProvider.getInstance().changePin(getContext(),password[0],password[1]);
            }catch (CryptokiException e){
                // Only CryptokiException is caught; it is kept so it can be returned after
                // logging.
                cryptokiException = e;
                crashService.log(e);
            }
        }

        if (cryptokiException != null){
            return new AsyncTaskResult<>(cryptokiException);
        }
        else {
            return new AsyncTaskResult<>();
        }
    }
}
