/*
 * Stand-in for the hardware middleware: part of a software PKCS#11 token (com.belvovio.android.mwlibrary)
 * that replaces the native library talking to the DigitalDNA Key smartcard over BLE.
 */
package com.belvovio.android.mwlibrary;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * A certificate object (CKO_CERTIFICATE) of the token, not the JDK certificate class.
 */
public class X509Certificate extends CryptokiObject {

    X509Certificate(List<CryptokiAttribute> attrs) {
        super(attrs);
    }

    /** DER encoding (CKA_VALUE). */
    public byte[] getValue() {
        CryptokiAttribute a = getAttribute(CKA_VALUE);
        return a == null ? null : a.getValue();
    }

    /** CKA_ID, shared with the matching private key. */
    public byte[] getID() {
        CryptokiAttribute a = getAttribute(CKA_ID);
        return a == null ? null : a.getValue();
    }

    /** CKA_LABEL. */
    public String getLabel() {
        CryptokiAttribute a = getAttribute(CKA_LABEL);
        return a == null ? null : new String(a.getValue(), StandardCharsets.UTF_8);
    }
}
