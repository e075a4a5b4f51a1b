/*
 * Holds one error message text in a public mutable field.
 */
package fr.zalritia.core.json.exception;

public class LMBError {
    public String message;
    public LMBError(String message) {
        this.message = message;
    }
}
