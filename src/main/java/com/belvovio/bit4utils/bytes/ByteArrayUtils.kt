package com.belvovio.bit4utils.bytes

/**
 * Conversions between byte arrays, byte lists and hex text.
 */
object ByteArrayUtils {

    /** The bytes of the list; null gives an empty array. */
    @JvmStatic
    fun toBytes(list: List<Byte>?): ByteArray = list?.toByteArray() ?: ByteArray(0)

    @JvmStatic
    fun toList(bytes: ByteArray): List<Byte> = bytes.toList()

    @JvmStatic
    fun concatenate(first: ByteArray, second: ByteArray): ByteArray = first + second

    /**
     * Parses hex pairs. Accepts plain hex ("3031"), escaped bytes ("\x30\x31") and pairs split by
     * spaces, colons or dashes, and an optional "0x" prefix.
     */
    @JvmStatic
    fun fromHexString(hex: String): ByteArray {
        var digits = hex.replace("\\x", "").replace("\\X", "")
        if (digits.startsWith("0x") || digits.startsWith("0X")) {
            digits = digits.substring(2)
        }
        digits = digits.filterNot { it.isWhitespace() || it == ':' || it == '-' }
        require(digits.length % 2 == 0) { "Odd number of hex digits" }
        return ByteArray(digits.length / 2) { i ->
            val high = Character.digit(digits[2 * i], 16)
            val low = Character.digit(digits[2 * i + 1], 16)
            require(high >= 0 && low >= 0) { "Not a hex digit at ${2 * i}" }
            ((high shl 4) or low).toByte()
        }
    }

    /** Lower-case hex of the bytes, two digits each. */
    @JvmStatic
    fun toHexString(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}
