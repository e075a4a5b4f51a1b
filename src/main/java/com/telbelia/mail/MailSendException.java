package com.telbelia.mail;

/**
 * Thrown when there's a problem sending the message.
 */
public class MailSendException extends RuntimeException {
}
