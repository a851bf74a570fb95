package com.belvovio.bit4utils.io;

import java.io.IOException;

/**
 * Serializes objects into Base64 strings and back. The format is the one of
 * {@link com.belvovio.digitaldnang.controller.utils.SerializationUtil}, which does the work, so
 * both read each other's output.
 */
public final class SerializationUtil {

    private SerializationUtil() {
    }

    /** Java-serializes the object and returns the bytes as Base64. */
    public static String serialize(Object objectToStore) throws IOException {
        return com.belvovio.digitaldnang.controller.utils.SerializationUtil.serialize(objectToStore);
    }

    /** Reads back an object written by serialize; null input yields null. */
    public static Object deserialize(String encodedSerializedObject) throws ClassNotFoundException, IOException {
        return com.belvovio.digitaldnang.controller.utils.SerializationUtil.deserialize(encodedSerializedObject);
    }
}
