/*
 * Checked exception that pairs an ErrorCode with the usual message and cause. All four
 * constructors require the code, and getCode returns it unchanged.
 */
package com.valvidex.fcc.connector;

/**
 * Exception class tho handle Exception throwned by this project
 */
public class ConnectorException extends Exception {
    private final ErrorCode code;

    /**
     * Sets no message and no cause, so only the code describes the failure.
     */
    public ConnectorException(ErrorCode code) {
        this.code = code;
    }

    public ConnectorException(String s, Throwable e, ErrorCode code) {
        super(s, e);
        this.code = code;
    }

    public ConnectorException(String s, ErrorCode code) {
        super(s);
        this.code = code;
    }

    public ConnectorException(Throwable e,ErrorCode code) {
        super(e);
        this.code = code;
    }

    public ErrorCode getCode() {
        return code;
    }
}
