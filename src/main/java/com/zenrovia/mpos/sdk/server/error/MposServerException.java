/*
 * A failure raised by the server classes, built from a message, a cause or both; because it
 * extends Throwable directly, catch blocks for Exception do not catch it.
 */
package com.zenrovia.mpos.sdk.server.error;

public class MposServerException extends Throwable {
    public MposServerException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public MposServerException(Throwable throwable) {
        super(throwable);
    }

    public MposServerException(String detailMessage) {
        super(detailMessage);
    }
}
