package com.sylavex;

/**
 * Timing and trace helpers of the transport layer (see ByteUtils).
 */
public final class NepUtils {

    private NepUtils() {
    }

    public static void sleep(long millis) {
        ByteUtils.sleep(millis);
    }

    public static boolean isElapsed(long start, long timeout) {
        return ByteUtils.isElapsed(start, timeout);
    }

    public static String dump(int direction, byte[] buffer, int offset, int length) {
        return ByteUtils.formatTrace(direction, buffer, offset, length);
    }
}
