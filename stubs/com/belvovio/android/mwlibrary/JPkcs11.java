/*
 * Stand-in for the hardware middleware: part of a software PKCS#11 token (com.belvovio.android.mwlibrary)
 * that replaces the native library talking to the DigitalDNA Key smartcard over BLE.
 */
package com.belvovio.android.mwlibrary;

/**
 * A handle on the PKCS#11 library. All handles share the one software card.
 */
public class JPkcs11 {

    private static final int CKR_CRYPTOKI_NOT_INITIALIZED = 0x190;
    private static final int CKR_CRYPTOKI_ALREADY_INITIALIZED = 0x191;

    private final SoftToken card;
    private boolean initialized;

    JPkcs11(SoftToken card) {
        this.card = card;
    }

    /** C_Initialize. */
    public synchronized int initialize() {
        if (initialized) return CKR_CRYPTOKI_ALREADY_INITIALIZED;
        initialized = true;
        return 0;
    }

    /** C_Finalize; sessions already open stay usable until closed. */
    public synchronized int finalize(Object reserved) {
        if (!initialized) return CKR_CRYPTOKI_NOT_INITIALIZED;
        initialized = false;
        return 0;
    }

    /** The native library binds to the calling thread; nothing to do in software. */
    public void AttachToCurrentThread() {
    }

    /** C_GetSlotList: the one slot of the key's reader. */
    public SlotList getSlots() {
        SlotList slots = new SlotList();
        slots.add(new Slot(card));
        return slots;
    }
}
