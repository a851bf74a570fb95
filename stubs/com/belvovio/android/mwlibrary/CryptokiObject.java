/*
 * Stand-in for the hardware middleware: part of a software PKCS#11 token (com.belvovio.android.mwlibrary)
 * that replaces the native library talking to the DigitalDNA Key smartcard over BLE.
 */
package com.belvovio.android.mwlibrary;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A token object with its attributes, keyed by CKA_* type.
 */
public class CryptokiObject {

    static final int CKA_CLASS = 0;
    static final int CKA_PRIVATE = 2;
    static final int CKA_LABEL = 3;
    static final int CKA_VALUE = 17;
    static final int CKA_ID = 258;

    private final Map<Integer, CryptokiAttribute> attributes = new LinkedHashMap<>();

    CryptokiObject(List<CryptokiAttribute> attrs) {
        for (CryptokiAttribute a : attrs) {
            attributes.put(a.getType(), a);
        }
    }

    public Map<Integer, CryptokiAttribute> getAttributes() {
        return Collections.unmodifiableMap(attributes);
    }

    CryptokiAttribute getAttribute(int type) {
        return attributes.get(type);
    }

    /**
     * True when every attribute of the template is present with an equal value.
     */
    boolean matches(List<CryptokiAttribute> template) {
        if (template == null) {
            return true;
        }
        for (CryptokiAttribute t : template) {
            if (!t.matches(attributes.get(t.getType()))) {
                return false;
            }
        }
        return true;
    }
}
