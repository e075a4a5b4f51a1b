package com.telbelia.mail;

/**
 * Thrown when something's missing/wrong with the configuration of the mail service.
 */
public class MailConfigurationException extends RuntimeException {
}
