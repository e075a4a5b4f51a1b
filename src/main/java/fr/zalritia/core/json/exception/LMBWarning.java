/*
 * Holds one warning message text in a public mutable field.
 */
package fr.zalritia.core.json.exception;

public class LMBWarning {
    public String message;

    public LMBWarning(String message)
    {
        this.message = message;
    }
}
