package com.alnolix.fr.jc3api.c3net;

/**
 * Exception to encapsulate errors reported by C3Net methods
 */

public class C3NetException extends Exception {

    /**
     * Wraps an underlying failure so callers catch a single checked type.
     */
    public C3NetException(Throwable throwable) {
        super(throwable);
    }

    public C3NetException(String msg) {
        super(msg);
    }
}
