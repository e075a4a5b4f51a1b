/*
 * Exception for execution that reaches a branch the program treats as impossible; it only forwards
 * its constructors to JBaseException and supplies a fixed fallback hint.
 */
package com.alnolix.de.jbase;

public class UnreachableCodeException
extends JBaseException {

    public UnreachableCodeException() {
        super();
    }

    public UnreachableCodeException(final String message_) {
        super(message_);
    }

    public UnreachableCodeException(final Throwable cause_) {
        super(cause_);
    }

    public UnreachableCodeException(final String message_,
                                    final Throwable cause_) {
        super(message_, cause_);
    }

    protected String getClassHint() {
        return "Program bug: unreachable code reached";
    }
}
