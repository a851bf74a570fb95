package com.belvovio.bit4signtool.timestamp.utils;

/**
 * Helpers about timestamp formats.
 */
public final class TimestampUtils {

    private TimestampUtils() {
    }

    /**
     * True for the detached formats (TSR response, TST token), whose original file is kept next
     * to them; false for TSD and M7M, which carry the content, and for anything else.
     */
    public static boolean isDetatchedTimestamp(String operationTypeName) {
        if (operationTypeName == null) {
            return false;
        }
        String name = operationTypeName.trim().toUpperCase(java.util.Locale.ROOT);
        if (name.startsWith(".")) {
            name = name.substring(1);
        }
        return "TSR".equals(name) || "TST".equals(name);
    }
}
