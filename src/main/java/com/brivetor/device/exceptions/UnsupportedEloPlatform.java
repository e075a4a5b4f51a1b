package com.brivetor.device.exceptions;

import com.brivetor.device.enums.EloPlatform;

/**
 * Carries the rejected platform so callers can report which one failed.
 */
public class UnsupportedEloPlatform extends Exception {
    private EloPlatform platform;

    /**
     * Constructs an instance of <code>UnsupportedEloPlatform</code>
     * with the specified detail message.
     *
     * @param message the detail message.
     */
    public UnsupportedEloPlatform(String message, EloPlatform platform) {
        super(message);
        this.platform = platform;
    }

    /**
     * May be null if the thrower passed no platform.
     */
    public EloPlatform getPlatform() {
        return platform;
    }
}
