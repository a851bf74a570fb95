/*
 * Reads the smartcard serial number through CryptokiProvider and returns it as a String. A null
 * byte array becomes a null result, and a CryptokiException becomes an error result. The params
 * are ignored.
 */
package com.belvovio.digitaldnang.controller.task;

import android.app.Activity;

import com.belvovio.digitaldnang.controller.exception.CryptokiException;
import com.belvovio.digitaldnang.controller.security.CryptokiProvider;

public class SmartcardCheckStatusTask extends CryptokiAsyncTask<String, String> {

    public SmartcardCheckStatusTask(Activity context) {
        super(context, "");
        // Silent mode is set at construction, so every run of this task uses it.
        setSilentMode(true);
    }

    @Override
    protected AsyncTaskResult<String> doInBackground(String... params) {
        String serialNumber;

        try {
            byte[] serialNumberBytes = CryptokiProvider.getInstance().getSmartcardSerialNumberIfNotActive(getContext());
            // The bytes are decoded with the platform default charset.
            if(serialNumberBytes!=null)
                serialNumber = new String(serialNumberBytes);
            else
                serialNumber = null;
            return new AsyncTaskResult<>(serialNumber);
        } catch (CryptokiException e) {
            return new AsyncTaskResult<>(e);
        }
    }
}
