/*
 * Provides a private key for the web-view security layer whose signing is carried out by a
 * `SignTask` on the owning `Activity`. `sign` copies the input, starts the task with the copy and
 * the key's CKA_ID, and blocks until the task returns. A result holding an exception is rethrown
 * as a `CryptokiException`.
 */
package com.belvovio.digitaldnang.controller.security;

import android.app.Activity;

import com.belvovio.bit4webview.security.Bit4PrivateKey;
import com.belvovio.bms.bit4crash.Bit4Crash;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.exception.CryptokiException;
import com.belvovio.digitaldnang.controller.task.AsyncTaskResult;
import com.belvovio.digitaldnang.controller.task.SignTask;
import com.belvovio.digitaldnang.di.modules.CrashHandlerEntryPoint;

import dagger.hilt.android.EntryPointAccessors;

import java.math.BigInteger;
import java.util.concurrent.ExecutionException;

public class DigitalDNAPrivateKey extends Bit4PrivateKey {

    private Activity context;
    private Bit4Crash crashService;

    public DigitalDNAPrivateKey(Activity context, BigInteger modulus, byte[] ckaId ){
        super(modulus, ckaId);
        this.context = context;
        // The crash service is fetched from the application-level Hilt entry point when the key is
        // built.
        this.crashService = EntryPointAccessors.fromApplication(context.getApplicationContext(), CrashHandlerEntryPoint.class).crashService();
    }

    @Override
    public byte[] sign(byte[] plainText) throws Exception {
        // The task receives its own copy of the input, so the caller's array is never handed to
        // it.
        byte[] toSign = new byte[plainText.length];
        System.arraycopy(plainText, 0, toSign, 0, toSign.length);
        AsyncTaskResult asyncTaskResult;
        try {
            // `get()` blocks the calling thread until the task finishes.
            asyncTaskResult = (AsyncTaskResult) new SignTask(context, context.getString(R.string.authenticating)).execute(toSign, getCkaId()).get();
        } catch (InterruptedException | ExecutionException e) {
            crashService.log(e);
            throw new CryptokiException(CryptokiException.AUTHENTICATION_FAILED);
        }
        Exception exception = asyncTaskResult.getException();
        if (exception != null) {
            // A library exception from the task is rethrown unchanged, keeping its code. Any other
            // exception becomes AUTHENTICATION_FAILED.
            if (exception instanceof CryptokiException) {
                throw (CryptokiException)exception;
            }
            throw new CryptokiException(CryptokiException.AUTHENTICATION_FAILED);
        }
        return (byte[]) asyncTaskResult.getValue();
    }

}
