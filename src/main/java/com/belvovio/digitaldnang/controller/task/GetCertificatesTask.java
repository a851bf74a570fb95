package com.belvovio.digitaldnang.controller.task;

import android.app.Activity;

import com.belvovio.bit4signtool.models.CryptokiCertificate;
import com.belvovio.digitaldnang.controller.exception.CryptokiException;
import com.belvovio.digitaldnang.controller.security.CryptokiProvider;

/**
 * Reads the certificates of the key's smartcard. With a PIN (first argument) the read is done
 * after login; without one only the public objects are seen.
 */
public class GetCertificatesTask extends CryptokiAsyncTask<String, CryptokiCertificate[]> {

    public GetCertificatesTask(Activity context, String message) {
        super(context, message);
    }

    @Override
    protected AsyncTaskResult<CryptokiCertificate[]> doInBackground(String... params) {
        String pin = (params != null && params.length > 0) ? params[0] : null;
        try {
            CryptokiCertificate[] certificates = (pin == null)
                    ? CryptokiProvider.getInstance().getCertificates(getContext())
                    : CryptokiProvider.getInstance().getCertificates(getContext(), pin);
            return new AsyncTaskResult<>(certificates);
        } catch (CryptokiException e) {
            crashService.log(e);
            return new AsyncTaskResult<>(e);
        }
    }
}
