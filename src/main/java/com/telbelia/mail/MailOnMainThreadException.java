package com.telbelia.mail;

/**
 * Thrown when you invoke any operation on the mail service while on the mainthread
 */
public class MailOnMainThreadException extends RuntimeException {
}
