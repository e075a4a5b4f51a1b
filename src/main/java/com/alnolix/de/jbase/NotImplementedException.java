/*
 * Exception for functionality that is missing, with a fixed fallback hint; the message
 * constructors are protected, so outside the package and its subclasses only the no-argument and
 * cause forms can be used.
 */
package com.alnolix.de.jbase;

public class NotImplementedException
extends JBaseException {

    public NotImplementedException() {
        super();
    }

    protected NotImplementedException(final String message_) {
        super(message_);
    }

    protected NotImplementedException(final String message_,
                                      final Throwable cause_) {
        super(message_, cause_);
    }

    public NotImplementedException(final Throwable cause_) {
        super(cause_);
    }

    protected String getClassHint() {
        return "This functionality is not implemented";
    }
}
