package com.sylavex;

import java.nio.charset.StandardCharsets;

/**
 * Hexadecimal and text codec for the TLV values.
 */
public final class ByteCodec {

    private ByteCodec() {
    }

    public static String toHex(byte[] bytes) {
        return ByteUtils.toHex(bytes);
    }

    public static byte[] hexToBytes(String hex) {
        return ByteUtils.hexToBytes(hex);
    }

    public static byte[] fromHex(String hex) {
        return ByteUtils.hexToBytes(hex);
    }

    /**
     * Decodes a value sent as hexadecimal text (such as the receipt texts).
     */
    public static byte[] decode(String hex) {
        return ByteUtils.hexToBytes(hex);
    }

    /**
     * @see ByteUtils#hexToBytes(byte[], int, String, int, int)
     */
    public static int copyStringBytes(byte[] dest, int destOffset, String src, int srcOffset, int count) {
        return ByteUtils.hexToBytes(dest, destOffset, src, srcOffset, count);
    }

    /**
     * @return the bytes read as ISO-8859-1 text
     */
    public static String bytesToString(byte[] data, int offset, int length) {
        return new String(data, offset, length, StandardCharsets.ISO_8859_1);
    }

    public static String bytesToString(byte[] data) {
        return bytesToString(data, 0, data.length);
    }
}
