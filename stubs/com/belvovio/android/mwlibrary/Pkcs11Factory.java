/*
 * Stand-in for the hardware middleware: part of a software PKCS#11 token (com.belvovio.android.mwlibrary)
 * that replaces the native library talking to the DigitalDNA Key smartcard over BLE.
 */
package com.belvovio.android.mwlibrary;

import android.content.Context;

/**
 * Creates library handles.
 */
public class Pkcs11Factory {

    /**
     * A new, not yet initialised handle on the shared software card.
     */
    public static JPkcs11 CreateJPkcs11(Context context) {
        return new JPkcs11(SoftToken.get(context == null ? null : context.getApplicationContext() != null
                ? context.getApplicationContext() : context));
    }
}
