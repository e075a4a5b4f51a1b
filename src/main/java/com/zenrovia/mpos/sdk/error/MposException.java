/*
 * Exception carrying an optional type label and a cause; it extends Throwable directly rather than
 * Exception.
 */
package com.zenrovia.mpos.sdk.error;

public class MposException extends Throwable {

    String typeException;
    /**
     * Only the single-argument constructor sets this field; the other constructors leave getError
     * returning null.
     */
    Throwable error;

    public MposException(Throwable error){
        super(error);
        this.error = error;
    }

    public MposException(String typeException, String message, Throwable error){
        super(message, error);
        this.typeException = typeException;
    }

    public MposException(String typeException, String message){
        super(message);
        this.typeException = typeException;
    }

    public Throwable getError() {
        return error;
    }

    public String getTypeException() {
        return typeException;
    }

}
