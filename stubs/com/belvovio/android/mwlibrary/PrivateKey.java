/*
 * Stand-in for the hardware middleware: part of a software PKCS#11 token (com.belvovio.android.mwlibrary)
 * that replaces the native library talking to the DigitalDNA Key smartcard over BLE.
 */
package com.belvovio.android.mwlibrary;

import java.util.List;

/**
 * A private key object (CKO_PRIVATE_KEY). The key material never leaves the token.
 */
public class PrivateKey extends Key {

    PrivateKey(List<CryptokiAttribute> attrs) {
        super(attrs);
    }

    public byte[] getID() {
        CryptokiAttribute a = getAttribute(CKA_ID);
        return a == null ? null : a.getValue();
    }
}
