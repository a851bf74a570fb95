/*
 * Stand-in for the hardware middleware: part of a software PKCS#11 token (com.belvovio.android.mwlibrary)
 * that replaces the native library talking to the DigitalDNA Key smartcard over BLE.
 */
package com.belvovio.android.mwlibrary;

import java.util.ArrayList;

/**
 * The slots of the library (C_GetSlotList).
 */
public class SlotList extends ArrayList<Slot> {

    public Slot getSlot(int index) {
        return get(index);
    }
}
