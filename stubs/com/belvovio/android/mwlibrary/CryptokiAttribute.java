/*
 * Stand-in for the hardware middleware: part of a software PKCS#11 token (com.belvovio.android.mwlibrary)
 * that replaces the native library talking to the DigitalDNA Key smartcard over BLE.
 */
package com.belvovio.android.mwlibrary;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * One PKCS#11 attribute (CK_ATTRIBUTE): a type (CKA_*) and a value that may be a number, a byte
 * array, a string or a boolean.
 */
public class CryptokiAttribute {

    private final int type;
    private final Object value;

    public CryptokiAttribute(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    /**
     * The value as bytes: byte arrays as they are, numbers as a little-endian CK_ULONG (8 bytes),
     * strings as UTF-8 and booleans as one byte.
     */
    public byte[] getValue() {
        return toBytes(value);
    }

    /**
     * True when the other attribute has the same type and an equal value. Numbers compare by value
     * whatever their boxed type.
     */
    boolean matches(CryptokiAttribute other) {
        if (other == null || other.type != type) {
            return false;
        }
        if (value instanceof Number && other.value instanceof Number) {
            return ((Number) value).longValue() == ((Number) other.value).longValue();
        }
        return Arrays.equals(toBytes(value), toBytes(other.value));
    }

    private static byte[] toBytes(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof byte[]) {
            return (byte[]) v;
        }
        if (v instanceof Number) {
            return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(((Number) v).longValue()).array();
        }
        if (v instanceof Boolean) {
            return new byte[]{(byte) (((Boolean) v) ? 1 : 0)};
        }
        return v.toString().getBytes(StandardCharsets.UTF_8);
    }
}
