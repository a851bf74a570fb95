package com.belvovio.qdigitsign;

import java.util.HashMap;
import java.util.Map;

/**
 * An operation of the DigitSign engine, configured by numbered options and run by doAction(),
 * which returns 0 on success or one of the 0x84xxxxxx error codes below.
 */
public abstract class DigitSignAction {

    /** Option: path of the input file. */
    public static final int OPTION_INPUT_PATH = 7;
    /** Option: path of the output file. */
    public static final int OPTION_OUTPUT_PATH = 8;

    public static final long RESULT_OK = 0L;
    public static final long ERROR_UNEXPECTED = 0x84000001L;
    public static final long ERROR_FILE_NOT_FOUND = 0x84000002L;
    public static final long ERROR_DETACHED_PKCS7 = 0x84000003L;
    public static final long ERROR_INVALID_FILE = 0x84000005L;
    public static final long ERROR_INVALID_SIGOPT = 0x84000008L;
    public static final long ERROR_ENCRYPTED_FILE = 0x84000011L;

    private final Map<Integer, String> options = new HashMap<>();

    public void setOption(int key, String value) {
        options.put(key, value);
    }

    public String getOption(int key) {
        return options.get(key);
    }

    public abstract long doAction();
}
