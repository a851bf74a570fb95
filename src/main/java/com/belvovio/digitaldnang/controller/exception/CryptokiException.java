/*
 * Exception carrying an integer error code, whose message is the localized string mapped to that
 * code, or a generic unexpected-error string when the code is not mapped. The codes fall into two
 * families of constants, token and PIN errors and QDIGITSIGN errors, and the timestamp errors
 * among the latter get timestamp-specific texts. The map is built once, when the class is loaded,
 * from the constant values at that moment.
 */
package com.belvovio.digitaldnang.controller.exception;

import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.R;

import java.util.HashMap;
import java.util.Map;

public class CryptokiException extends Exception {

    /**
     * These are public, static and non-final; messageMap copies their values at class load, so
     * reassigning one later does not change which message that code resolves to.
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
     * Mapped only as an exact key; any other value with the same prefix is not in the map and gets
     * the default message.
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



    /**
     * Anonymous HashMap subclass filled by an instance initializer. Lookups go by Integer value,
     * and every entry's value is a string resource id.
     */
    private static Map<Integer, Integer> messageMap = new HashMap<Integer, Integer>() {{
        put(UNKNOWN_ERROR, R.string.cryptoki_unknown_error);
        put(INITIALIZE_FAILED, R.string.cryptoki_pkcs11init_error);
        put(SLOTS_UNAVAILABLE, R.string.cryptoki_noslot_error);
        put(TOKEN_NOT_INSERTED, R.string.cryptoki_notoken_error);
        put(OPEN_SESSION_FAILED, R.string.cryptoki_session_error);
        put(PIN_WRONG, R.string.cryptoki_pin_wrong);
        put(PIN_LOCKED, R.string.cryptoki_pin_locked);
        put(PIN_ALERT, R.string.cryptoki_pin_invalid);
        put(OBJECT_NOT_FOUND, R.string.cryptoki_noobject_error);
        put(CERTIFICATE_READ_ERROR, R.string.cryptoki_certificate_error);
        put(PUK_WRONG, R.string.cryptoki_puk_wrong);
        put(PUK_LOCKED, R.string.cryptoki_puk_locked);
        put(CERTIFICATE_NOT_FOUND, R.string.cryptoki_certificate_not_found);
        put(AUTHENTICATION_FAILED, R.string.cryptoki_authentication_failed);
        put(KEY_NOT_FOUND, R.string.cryptoki_key_not_found);
        put(QDIGITSIGN_ERROR_UNEXPECTED, R.string.qdigitsign_error_unexpected);
        put(QDIGITSIGN_ERROR_FILE_NOT_FOUND, R.string.qdigitsign_error_file_not_found);
        put(QDIGITSIGN_ERROR_DETACHED_PKCS7, R.string.qdigitsign_error_detached_pkcs7);
        put(QDIGITSIGN_ERROR_CERT_REVOKED, R.string.qdigitsign_error_cert_revoked);
        put(QDIGITSIGN_ERROR_INVALID_FILE, R.string.qdigitsign_error_invalid_file);
        put(QDIGITSIGN_ERROR_INVALID_P11, R.string.qdigitsign_error_invalid_p11);
        put(QDIGITSIGN_ERROR_INVALID_ALIAS, R.string.qdigitsign_error_invalid_alias);
        put(QDIGITSIGN_ERROR_INVALID_SIGOPT, R.string.qdigitsign_error_invalid_sigopt);
        put(QDIGITSIGN_ERROR_ARRS_BASE, R.string.qdigitsign_error_arrs_base);
        put(QDIGITSIGN_ERROR_CERT_INVALID, R.string.qdigitsign_error_cert_invalid);
        put(QDIGITSIGN_ERROR_CERT_EXPIRED, R.string.qdigitsign_error_cert_expired);
        put(QDIGITSIGN_ERROR_CACERT_NOTFOUND, R.string.qdigitsign_error_cacert_notfound);
        put(QDIGITSIGN_ERROR_CERT_NOTFOUND, R.string.qdigitsign_error_cert_notfound);
        put(QDIGITSIGN_ERROR_NETWORK, R.string.qdigitsign_error_network);
        put(QDIGITSIGN_ERROR_SERVER_ERROR, R.string.qdigitsign_error_server_error);
        put(QDIGITSIGN_ERROR_INVALID_OTP, R.string.qdigitsign_error_invalid_otp);
        put(QDIGITSIGN_ERROR_INVALID_X509, R.string.qdigitsign_error_invalid_x509);
        put(QDIGITSIGN_ERROR_ENCRYPTED_FILE, R.string.qdigitsign_error_encrypted_file);
        // TIMESTAMP
        put(QDIGITSIGN_ERROR_INVALID_TSOPT, R.string.timestamp_error_incorrect_parameters);
        put(QDIGITSIGN_ERROR_INVALID_TS_RESPONSE, R.string.timestamp_error_server_response_invalid);
        put(QDIGITSIGN_ERROR_INVALID_TS_TOKEN, R.string.timestamp_error_timestamp_token_invalid);
        put(QDIGITSIGN_ERROR_TS_ENVELOPING, R.string.timestamp_error_on_writing_timestamp_file);
        // Shares its message with QDIGITSIGN_ERROR_INVALID_TS_RESPONSE, so these two codes read
        // the same to the user.
        put(QDIGITSIGN_ERROR_INVALID_VERIFY_SERVER_RESPONSE, R.string.timestamp_error_server_response_invalid);
        put(QDIGITSIGN_ERROR_INVALID_FILE_TYPE, R.string.timestamp_error_filetype_invalid);

    }};

    /**
     * May be null; HashMap accepts a null key in containsKey, so a null code simply falls back to
     * the default message.
     */
    private Integer error;

    /**
     * No message is passed to the superclass; the text is produced only by the overridden
     * getMessage.
     */
    public CryptokiException(Integer errorCode){
        this.error = errorCode;
    }

    /**
     * getMessage
     * Method that return Throwable error message
     * @return String
     */
    @Override
    public String getMessage() {

        String defaultMessage = DigitalDNAApplication.getAppContext().getString(R.string.qdigitsign_error_unexpected);
        // Example: PIN_WRONG resolves to cryptoki_pin_wrong, while an unmapped code such as
        // 0x82000010 returns the qdigitsign_error_unexpected text. Both calls need the application
        // context.
        return messageMap.containsKey(error) ? DigitalDNAApplication.getAppContext().getString(messageMap.get(error)) : defaultMessage;
    }

    public Integer getErrorCode(){
        return error;
    }
}
