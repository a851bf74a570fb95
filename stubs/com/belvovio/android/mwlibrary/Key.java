/*
 * Stand-in for the hardware middleware: part of a software PKCS#11 token (com.belvovio.android.mwlibrary)
 * that replaces the native library talking to the DigitalDNA Key smartcard over BLE.
 */
package com.belvovio.android.mwlibrary;

import java.util.List;

/**
 * Base of key objects.
 */
public class Key extends CryptokiObject {

    Key(List<CryptokiAttribute> attrs) {
        super(attrs);
    }
}
