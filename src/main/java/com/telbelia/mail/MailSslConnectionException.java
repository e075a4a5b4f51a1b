package com.telbelia.mail;

/**
 * Thrown when we could not establish a secure connection.
 */
public class MailSslConnectionException extends RuntimeException {
    /**
     * Carries a detail message, as MailAuthenticationException does.
     */
    public MailSslConnectionException(String message) {
        super(message);
    }
}
