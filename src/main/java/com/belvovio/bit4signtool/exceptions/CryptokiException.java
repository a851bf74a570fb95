/*
 * Defines the numeric error codes of the signing code and wraps one of them in a checked
 * exception. Its message shows the code in hex, and getMessageId turns the code into an Android
 * string resource. The static block fills messageMap once at class load from the public code
 * fields. getMessageId only looks the stored code up in that map; a code with no entry, including
 * null, falls back to the generic unexpected-error string. Callers build it from a code,
 * optionally with the underlying cause, and read the code back with getErrorCode.
 */
package com.belvovio.bit4signtool.exceptions;

import com.belvovio.bit4signtool.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Error of the signing library: token (PKCS#11) codes 0x82xxxxxx, signing and timestamp codes
 * 0x84xxxxxx, and remote-signature (Aruba) codes -71000 - n. The codes are the same as the app's
 * {@code digitaldnang.controller.exception.CryptokiException}; this one also gives the string
 * resource of its code through {@link #getMessageId()}.
 */
public class CryptokiException extends Exception {

    /**
     * Hex literals from 0x80000000 up are negative ints in Java, so every code in this class is
     * negative: 0x82000001, for example, is -2113929215. The message built in the constructors
     * still prints them as unsigned hex.
     */
    public static Integer UNKNOWN_ERROR = 0x82000001;
    public static Integer INITIALIZE_FAILED = 0x82000002;
    public static Integer SLOTS_UNAVAILABLE = 0x82000003;
    public static Integer TOKEN_NOT_INSERTED = 0x82000004;
    public static Integer OPEN_SESSION_FAILED = 0x82000005;
    public static Integer PIN_WRONG = 0x82000006;
    public static Integer PIN_LOCKED = 0x82000007;
    public static Integer PIN_ALERT = 0x82000008;
    public static Integer OBJECT_NOT_FOUND = 0x82000009;
    public static Integer CERTIFICATE_READ_ERROR = 0x8200000A;
    public static Integer PUK_LOCKED = 0x8200000B;
    public static Integer CERTIFICATE_NOT_FOUND = 0x8200000C;
    public static Integer AUTHENTICATION_FAILED = 0x8200000D;
    public static Integer KEY_NOT_FOUND = 0x8200000E;
    public static Integer PUK_WRONG = 0x8200000F;

    public static Integer QDIGITSIGN_ERROR_UNEXPECTED = 0x84000001;
    public static Integer QDIGITSIGN_ERROR_FILE_NOT_FOUND = 0x84000002;
    public static Integer QDIGITSIGN_ERROR_DETACHED_PKCS7 = 0x84000003;
    public static Integer QDIGITSIGN_ERROR_CERT_REVOKED = 0x84000004;
    public static Integer QDIGITSIGN_ERROR_INVALID_FILE = 0x84000005;
    public static Integer QDIGITSIGN_ERROR_INVALID_P11 = 0x84000006;
    public static Integer QDIGITSIGN_ERROR_INVALID_ALIAS = 0x84000007;
    public static Integer QDIGITSIGN_ERROR_INVALID_SIGOPT = 0x84000008;
    /**
     * Sits between the 0x84000008 and 0x84000009 codes but is outside their sequence. The map
     * holds only this exact value, so a code such as 0x84100001 has no entry and gets the
     * unexpected-error string.
     */
    public static Integer QDIGITSIGN_ERROR_ARRS_BASE = 0x84100000;
    public static Integer QDIGITSIGN_ERROR_CERT_INVALID = 0x84000009;
    public static Integer QDIGITSIGN_ERROR_CERT_EXPIRED = 0x8400000A;
    public static Integer QDIGITSIGN_ERROR_CACERT_NOTFOUND = 0x8400000B;
    public static Integer QDIGITSIGN_ERROR_CERT_NOTFOUND = 0x8400000C;
    public static Integer QDIGITSIGN_ERROR_NETWORK = 0x8400000D;
    public static Integer QDIGITSIGN_ERROR_SERVER_ERROR = 0x8400000E;
    public static Integer QDIGITSIGN_ERROR_INVALID_OTP = 0x8400000F;
    public static Integer QDIGITSIGN_ERROR_INVALID_X509 = 0x84000010;
    public static Integer QDIGITSIGN_ERROR_ENCRYPTED_FILE = 0x84000011;
    public static Integer QDIGITSIGN_ERROR_INVALID_TSOPT = 0x84000012;
    public static Integer QDIGITSIGN_ERROR_INVALID_TS_RESPONSE = 0x84000013;
    public static Integer QDIGITSIGN_ERROR_INVALID_TS_TOKEN = 0x84000014;
    public static Integer QDIGITSIGN_ERROR_TS_ENVELOPING = 0x84000015;
    public static Integer QDIGITSIGN_ERROR_INVALID_VERIFY_SERVER_RESPONSE = 0x84000016;
    public static Integer QDIGITSIGN_ERROR_INVALID_FILE_TYPE = 0x84000017;

    /** Remote-signature (Aruba) codes are BASE_ARUBA_ERROR_CODE - ErrorCode.ordinal. */
    public static final int BASE_ARUBA_ERROR_CODE = -71000;

    /**
     * Keyed by boxed Integer, so lookups compare codes by value through equals, not by identity.
     * Several codes may map to the same resource.
     */
    private static final Map<Integer, Integer> messageMap = new HashMap<>();

    static {
        messageMap.put(UNKNOWN_ERROR, R.string.cryptoki_unknown_error);
        messageMap.put(INITIALIZE_FAILED, R.string.cryptoki_pkcs11init_error);
        messageMap.put(SLOTS_UNAVAILABLE, R.string.cryptoki_noslot_error);
        messageMap.put(TOKEN_NOT_INSERTED, R.string.cryptoki_notoken_error);
        messageMap.put(OPEN_SESSION_FAILED, R.string.cryptoki_session_error);
        messageMap.put(PIN_WRONG, R.string.cryptoki_pin_wrong);
        messageMap.put(PIN_LOCKED, R.string.cryptoki_pin_locked);
        // PIN_ALERT is shown with the invalid-PIN text rather than a string of its own.
        messageMap.put(PIN_ALERT, R.string.cryptoki_pin_invalid);
        messageMap.put(OBJECT_NOT_FOUND, R.string.cryptoki_noobject_error);
        messageMap.put(CERTIFICATE_READ_ERROR, R.string.cryptoki_certificate_error);
        messageMap.put(PUK_WRONG, R.string.cryptoki_puk_wrong);
        messageMap.put(PUK_LOCKED, R.string.cryptoki_puk_locked);
        messageMap.put(CERTIFICATE_NOT_FOUND, R.string.cryptoki_certificate_not_found);
        messageMap.put(AUTHENTICATION_FAILED, R.string.cryptoki_authentication_failed);
        messageMap.put(KEY_NOT_FOUND, R.string.cryptoki_key_not_found);
        messageMap.put(QDIGITSIGN_ERROR_UNEXPECTED, R.string.qdigitsign_error_unexpected);
        messageMap.put(QDIGITSIGN_ERROR_FILE_NOT_FOUND, R.string.qdigitsign_error_file_not_found);
        messageMap.put(QDIGITSIGN_ERROR_DETACHED_PKCS7, R.string.qdigitsign_error_detached_pkcs7);
        messageMap.put(QDIGITSIGN_ERROR_CERT_REVOKED, R.string.qdigitsign_error_cert_revoked);
        messageMap.put(QDIGITSIGN_ERROR_INVALID_FILE, R.string.qdigitsign_error_invalid_file);
        messageMap.put(QDIGITSIGN_ERROR_INVALID_P11, R.string.qdigitsign_error_invalid_p11);
        messageMap.put(QDIGITSIGN_ERROR_INVALID_ALIAS, R.string.qdigitsign_error_invalid_alias);
        messageMap.put(QDIGITSIGN_ERROR_INVALID_SIGOPT, R.string.qdigitsign_error_invalid_sigopt);
        messageMap.put(QDIGITSIGN_ERROR_ARRS_BASE, R.string.qdigitsign_error_arrs_base);
        messageMap.put(QDIGITSIGN_ERROR_CERT_INVALID, R.string.qdigitsign_error_cert_invalid);
        messageMap.put(QDIGITSIGN_ERROR_CERT_EXPIRED, R.string.qdigitsign_error_cert_expired);
        messageMap.put(QDIGITSIGN_ERROR_CACERT_NOTFOUND, R.string.qdigitsign_error_cacert_notfound);
        messageMap.put(QDIGITSIGN_ERROR_CERT_NOTFOUND, R.string.qdigitsign_error_cert_notfound);
        messageMap.put(QDIGITSIGN_ERROR_NETWORK, R.string.qdigitsign_error_network);
        messageMap.put(QDIGITSIGN_ERROR_SERVER_ERROR, R.string.qdigitsign_error_server_error);
        messageMap.put(QDIGITSIGN_ERROR_INVALID_OTP, R.string.qdigitsign_error_invalid_otp);
        messageMap.put(QDIGITSIGN_ERROR_INVALID_X509, R.string.qdigitsign_error_invalid_x509);
        messageMap.put(QDIGITSIGN_ERROR_ENCRYPTED_FILE, R.string.qdigitsign_error_encrypted_file);
        // The timestamp codes map to timestamp_* strings instead of qdigitsign_* ones.
        messageMap.put(QDIGITSIGN_ERROR_INVALID_TSOPT, R.string.timestamp_error_incorrect_parameters);
        messageMap.put(QDIGITSIGN_ERROR_INVALID_TS_RESPONSE, R.string.timestamp_error_server_response_invalid);
        messageMap.put(QDIGITSIGN_ERROR_INVALID_TS_TOKEN, R.string.timestamp_error_timestamp_token_invalid);
        messageMap.put(QDIGITSIGN_ERROR_TS_ENVELOPING, R.string.timestamp_error_on_writing_timestamp_file);
        // Shares its string with QDIGITSIGN_ERROR_INVALID_TS_RESPONSE, so the user sees the same
        // text for both codes.
        messageMap.put(QDIGITSIGN_ERROR_INVALID_VERIFY_SERVER_RESPONSE, R.string.timestamp_error_server_response_invalid);
        messageMap.put(QDIGITSIGN_ERROR_INVALID_FILE_TYPE, R.string.timestamp_error_filetype_invalid);
    }

    /**
     * May be null, since the constructors accept a null code; getMessageId then returns the
     * unexpected-error string.
     */
    private final Integer error;

    public CryptokiException(Integer errorCode) {
        // %08X prints an Integer's two's-complement bits as unsigned hex, zero-padded to eight
        // digits. 0x82000006 gives "Cryptoki error 0x82000006", and a remote-signature code of
        // -71000 - 3 = -71003 gives "Cryptoki error 0xFFFEEAA5". A null code gives "Cryptoki error
        // null".
        super("Cryptoki error " + (errorCode == null ? "null" : String.format("0x%08X", errorCode)));
        this.error = errorCode;
    }

    /**
     * Builds the same message as the one-argument constructor, and also keeps the underlying
     * exception so that getCause and logs still show it.
     */
    public CryptokiException(Integer errorCode, Throwable cause) {
        super("Cryptoki error " + (errorCode == null ? "null" : String.format("0x%08X", errorCode)), cause);
        this.error = errorCode;
    }

    public Integer getErrorCode() {
        return error;
    }

    /**
     * The string resource describing the code; unknown codes (and remote-signature codes, which
     * the app maps itself) give qdigitsign_error_unexpected.
     */
    public int getMessageId() {
        // The null check skips the lookup for a missing code. Any code not put in the static block
        // returns null from the map, for example BASE_ARUBA_ERROR_CODE - 2 = -71002.
        Integer id = error == null ? null : messageMap.get(error);
        // Unboxes the found resource id, or falls back to the generic unexpected-error string, so
        // this never returns 0 or throws.
        return id != null ? id : R.string.qdigitsign_error_unexpected;
    }
}
