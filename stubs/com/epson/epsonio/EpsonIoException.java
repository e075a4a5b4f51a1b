// Stand-in for com.epson.epsonio.EpsonIoException of Epson's device discovery library (closed, not served by any registry).
package com.epson.epsonio;

public class EpsonIoException extends Exception {
    private int status;

    public EpsonIoException(int status) {
        super("EpsonIoException " + status);
        this.status = status;
    }

    public EpsonIoException(String message, Throwable cause) {
        super(message, cause);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
