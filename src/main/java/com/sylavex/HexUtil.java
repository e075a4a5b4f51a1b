package com.sylavex;

/**
 * Helpers for the frames exchanged with the card reader.
 */
public final class HexUtil {

    private HexUtil() {
    }

    public static String toHex(byte[] data, int length) {
        return ByteUtils.toHex(data, 0, length);
    }

    /**
     * @return the XOR of every byte of the frame but the last one, which is the checksum slot
     */
    public static byte computeChecksum(byte[] data) {
        byte checksum = 0;
        for (int i = 0; i < data.length - 1; i++) {
            checksum ^= data[i];
        }
        return checksum;
    }
}
