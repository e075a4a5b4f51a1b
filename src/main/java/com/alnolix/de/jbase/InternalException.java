/*
 * Abstract base for exceptions that report internal errors; its constructors only forward to
 * JBaseException, and getClassHint supplies the hint that getHint falls back to when no hint was
 * set.
 */
package com.alnolix.de.jbase;

public abstract class InternalException
extends JBaseException {

    public InternalException() {
        super();
    }

    public InternalException(final String message_) {
        super(message_);
    }

    public InternalException(final Throwable cause_) {
        super(cause_);
    }

    public InternalException(final String message_,
                             final Throwable cause_) {
        super(message_, cause_);
    }

    protected String getClassHint() {
        return "An internal error or program bug occured.";
    }
}
