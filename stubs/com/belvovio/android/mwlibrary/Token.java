/*
 * Stand-in for the hardware middleware: part of a software PKCS#11 token (com.belvovio.android.mwlibrary)
 * that replaces the native library talking to the DigitalDNA Key smartcard over BLE.
 */
package com.belvovio.android.mwlibrary;

/**
 * The smartcard in the reader slot.
 */
public class Token {

    private static final int CKF_SERIAL_SESSION = 4;

    /**
     * CK_TOKEN_INFO: the fields the app reads.
     */
    public static class Info {
        public Long flags;
        public byte[] serialNumber;
        public String label;
    }

    private final SoftToken card;

    Token(SoftToken card) {
        this.card = card;
    }

    /**
     * C_OpenSession; null when the flags lack CKF_SERIAL_SESSION, as PKCS#11 requires it.
     */
    public Session openSession(int flags) {
        if ((flags & CKF_SERIAL_SESSION) == 0) {
            return null;
        }
        return new Session(card);
    }

    /**
     * C_GetTokenInfo. Bit 0x8 (CKF_USER_PIN_INITIALIZED) is set once the card is activated.
     */
    public Info getInfo() {
        Info info = new Info();
        info.flags = card.flags();
        info.serialNumber = card.serialNumber();
        info.label = card.label();
        return info;
    }
}
