/*
 * Stand-in for the hardware middleware: part of a software PKCS#11 token (com.belvovio.android.mwlibrary)
 * that replaces the native library talking to the DigitalDNA Key smartcard over BLE.
 */
package com.belvovio.android.mwlibrary;

import java.nio.charset.StandardCharsets;

/**
 * A session with the token (C_OpenSession). Login state is kept per session. Every method reports
 * errors as CKR_* codes or null, never as checked exceptions.
 */
public class Session {

    private static final int CKM_RSA_PKCS = 1;

    private final SoftToken token;
    private boolean open = true;
    private int loggedInAs = -1;
    private Key signKey;

    Session(SoftToken token) {
        this.token = token;
    }

    SoftToken token() {
        return token;
    }

    boolean isOpen() {
        return open;
    }

    public int login(int userType, byte[] pin) {
        return login(userType, pin == null ? null : new String(pin, StandardCharsets.UTF_8));
    }

    /**
     * C_Login: 0, or CKR_PIN_INCORRECT (160), CKR_PIN_LOCKED (164), CKR_USER_PIN_NOT_INITIALIZED
     * (258), CKR_SESSION_HANDLE_INVALID (179).
     */
    public synchronized int login(int userType, String pin) {
        if (!open) return SoftToken.CKR_SESSION_HANDLE_INVALID;
        int rv = token.verify(userType, pin);
        if (rv == SoftToken.CKR_OK) {
            loggedInAs = userType;
        }
        return rv;
    }

    public synchronized void logout() {
        loggedInAs = -1;
        signKey = null;
    }

    public synchronized void close() {
        logout();
        open = false;
    }

    public synchronized boolean isLoggedIn() {
        return open && loggedInAs >= 0;
    }

    public CryptokiObjects getObjects() {
        return new CryptokiObjects(this);
    }

    /**
     * C_SignInit: only CKM_RSA_PKCS with the token's private key, as the user.
     */
    public synchronized int signInit(Mechanism mechanism, Key key) {
        if (!open) return SoftToken.CKR_SESSION_HANDLE_INVALID;
        if (mechanism == null || mechanism.getType() != CKM_RSA_PKCS) return SoftToken.CKR_MECHANISM_INVALID;
        if (!token.isOwnKey(key)) return SoftToken.CKR_KEY_HANDLE_INVALID;
        if (loggedInAs != SoftToken.CKU_USER) return SoftToken.CKR_USER_NOT_LOGGED_IN;
        signKey = key;
        return SoftToken.CKR_OK;
    }

    /**
     * C_Sign: signs the data as given (raw PKCS#1 v1.5) and ends the operation. Null when no
     * signInit preceded it or the data does not fit the key.
     */
    public synchronized byte[] sign(byte[] data) {
        if (!open || signKey == null || data == null || loggedInAs != SoftToken.CKU_USER) {
            return null;
        }
        signKey = null;
        return token.rsaPkcsSign(data);
    }

    /**
     * C_SetPIN: changes the PIN of the user logged in on this session (the user PIN, or the PUK
     * for the security officer).
     */
    public synchronized int setPIN(String oldPin, String newPin) {
        if (!open) return SoftToken.CKR_SESSION_HANDLE_INVALID;
        if (loggedInAs < 0) return SoftToken.CKR_USER_NOT_LOGGED_IN;
        return token.changePin(loggedInAs, oldPin, newPin);
    }

    /**
     * C_InitPIN: the security officer sets the user PIN.
     */
    public synchronized int initPIN(String newPin) {
        if (!open) return SoftToken.CKR_SESSION_HANDLE_INVALID;
        if (loggedInAs != SoftToken.CKU_SO) return SoftToken.CKR_USER_NOT_LOGGED_IN;
        return token.initUserPin(newPin);
    }
}
