/*
 * Concrete InternalException for an operation that is not allowed at this point; it only forwards
 * its constructors, so its default hint is the one InternalException supplies.
 */
package com.alnolix.de.jbase;

public class InvalidOperationException
extends InternalException {

    public InvalidOperationException() {
        super();
    }

    public InvalidOperationException(final String message_) {
        super(message_);
    }

    public InvalidOperationException(final String message_,
                                     final Throwable cause_) {
        super(message_, cause_);
    }

    public InvalidOperationException(final Throwable cause_) {
        super(cause_);
    }
}
