package com.telbelia.mail;

/**
 * Thrown when there's an authentication error with the mail service.
 */
public class MailAuthenticationException extends RuntimeException {
    /**
     * Unlike MailConfigurationException and MailSendException, this exception carries a detail
     * message.
     */
    public MailAuthenticationException(String message) {
        super(message);
    }
}
