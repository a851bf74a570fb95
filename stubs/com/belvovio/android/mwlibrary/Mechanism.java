/*
 * Stand-in for the hardware middleware: part of a software PKCS#11 token (com.belvovio.android.mwlibrary)
 * that replaces the native library talking to the DigitalDNA Key smartcard over BLE.
 */
package com.belvovio.android.mwlibrary;

/**
 * A mechanism (CK_MECHANISM): its CKM_* type and optional parameter.
 */
public class Mechanism {

    private final int type;
    private final byte[] parameter;

    public Mechanism(int type, byte[] parameter) {
        this.type = type;
        this.parameter = parameter;
    }

    public int getType() {
        return type;
    }

    public byte[] getParameter() {
        return parameter;
    }
}
