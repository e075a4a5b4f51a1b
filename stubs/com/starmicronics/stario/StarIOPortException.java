// Stand-in for com.starmicronics.stario.StarIOPortException of Star Micronics' StarIO SDK (closed, not served by any registry).
package com.starmicronics.stario;

public class StarIOPortException extends Exception {
    public StarIOPortException(String message) {
        super(message);
    }
}
