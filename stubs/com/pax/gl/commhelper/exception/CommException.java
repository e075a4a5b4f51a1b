// Stand-in for com.pax.gl.commhelper.exception.CommException of PAX's GL communication helper library (closed, not served by any registry).
package com.pax.gl.commhelper.exception;

public class CommException extends Exception {
    public CommException(String message) {
        super(message);
    }
}
