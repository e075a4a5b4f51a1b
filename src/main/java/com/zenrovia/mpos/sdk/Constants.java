package com.zenrovia.mpos.sdk;

/**
 * Settings of the SDK.
 */
public class Constants {

    /** Replaces the server with the recorded exchanges of res/raw (tests without a server). */
    public static final boolean USE_DUMP_SERVER = false;

    /** Replaces the card reader with the recorded exchanges of res/raw (tests without a dongle). */
    public static final boolean USE_DUMP_DONGLE = false;

    /** Records the exchanges with the server and the dongle (Dump). */
    public static final boolean DUMP_DATA = false;

    /** Number of pending transactions asked at once. */
    public static final int MAX_HISTORY = 50;

    /** How long (ms) after its last ACL connection the dongle still counts as reachable. */
    public static final long DONGLE_ACL_CONNECT_TIMEOUT = 30_000;

    /** How long (ms) a process waits for the dongle connection to open. */
    public static final long WAIT_DEVICE_IS_OPEN = 10_000;
}
