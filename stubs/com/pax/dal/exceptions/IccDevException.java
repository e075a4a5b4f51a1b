// Stand-in for com.pax.dal.exceptions.IccDevException of PAX's NeptuneLite DAL SDK (closed, not served by any registry).
package com.pax.dal.exceptions;

public class IccDevException extends Exception {
    private final int errCode;

    public IccDevException(int errCode, String message) {
        super(message);
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
