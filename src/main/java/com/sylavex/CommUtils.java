package com.sylavex;

/**
 * Timing and trace helpers of the USB card reader link (see ByteUtils).
 */
public final class CommUtils {

    private CommUtils() {
    }

    public static void delay(long millis) {
        ByteUtils.sleep(millis);
    }

    public static boolean isTimeoutElapsed(long start, long timeout) {
        return ByteUtils.isElapsed(start, timeout);
    }

    public static String traceFrame(int direction, byte[] buffer, int offset, int length) {
        return ByteUtils.formatTrace(direction, buffer, offset, length);
    }
}
