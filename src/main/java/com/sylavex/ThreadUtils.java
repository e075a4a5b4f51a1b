/*
 * Static sleep helper that passes the wait on to ByteUtils.sleep; it cannot be instantiated.
 */
package com.sylavex;

/**
 * Thread helpers.
 */
public final class ThreadUtils {

    private ThreadUtils() {
    }

    public static void sleep(long millis) {
        ByteUtils.sleep(millis);
    }
}
