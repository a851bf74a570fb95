/*
 * Stand-in for the hardware middleware: part of a software PKCS#11 token (com.belvovio.android.mwlibrary)
 * that replaces the native library talking to the DigitalDNA Key smartcard over BLE.
 */
package com.belvovio.android.mwlibrary;

/**
 * The reader slot of the key; the card is always inserted.
 */
public class Slot {

    private final Token token;

    Slot(SoftToken card) {
        this.token = new Token(card);
    }

    public boolean isTokenPresent() {
        return true;
    }

    public Token getToken() {
        return token;
    }
}
