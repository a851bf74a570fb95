package com.belvovio.utils;

/**
 * Hexadecimal encoding and decoding, a thin wrapper over spongycastle's Hex. No checked
 * exceptions: invalid input surfaces as an unchecked DecoderException.
 */
public final class Hex {

    private Hex() {
    }

    /** Decodes ASCII hex bytes (e.g. "3031") into binary. */
    public static byte[] decode(byte[] asciiHex) {
        return org.spongycastle.util.encoders.Hex.decode(asciiHex);
    }

    public static byte[] decode(String hex) {
        return org.spongycastle.util.encoders.Hex.decode(hex);
    }

    public static byte[] encode(byte[] data) {
        return org.spongycastle.util.encoders.Hex.encode(data);
    }

    /** Lower-case hex text of the bytes; "" for null. */
    public static String encodeToString(byte[] data) {
        if (data == null) {
            return "";
        }
        return org.spongycastle.util.encoders.Hex.toHexString(data);
    }
}
