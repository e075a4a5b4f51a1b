package com.telbelia.mail;

import android.util.Patterns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Message to be send by the {@link MailService}
 */
public class MailMessage {

    private static final String MESSAGE_TYPE_HTML = "text/html";
    private static final String MESSAGE_TYPE_TEXT = "text/plain";


    /**
     * Addresses are checked when added, so these lists hold only strings that matched
     * Patterns.EMAIL_ADDRESS. Duplicates are kept.
     */
    private final List<String> recipientsTo = new ArrayList<>();
    private final List<String> recipientsCC = new ArrayList<>();
    private final List<String> recipientsBCC = new ArrayList<>();
    private String subject;
    private String message;
    /**
     * Stays null until one of the content setters runs, and hasHTMLContent returns false while it
     * is null.
     */
    private String messageType;
    private List<MailMessageAttachment> attachments = new ArrayList<>();

    /**
     * Add an email address to the TO list of recipients
     *
     * @param recipient the email address
     * @return this
     * @throws IllegalArgumentException if the given address is not a valid email address
     */
    public MailMessage addTo(String recipient) {
        checkEmailAddress(recipient);
        recipientsTo.add(recipient);
        return this;
    }

    /**
     * Add an email address to the CC list of recipients
     *
     * @param recipient the email address
     * @return this
     * @throws IllegalArgumentException if the given address is not a valid email address
     */
    public MailMessage addCc(String recipient) {
        checkEmailAddress(recipient);
        recipientsCC.add(recipient);
        return this;
    }

    /**
     * Add an email address to the BCC list of recipients
     *
     * @param recipient the email address
     * @return this
     * @throws IllegalArgumentException if the given address is not a valid email address
     */
    public MailMessage addBcc(String recipient) {
        checkEmailAddress(recipient);
        recipientsBCC.add(recipient);
        return this;
    }

    private void checkEmailAddress(String recipient) {
        // A null recipient makes matcher throw NullPointerException rather than
        // IllegalArgumentException.
        if (!Patterns.EMAIL_ADDRESS.matcher(recipient).matches()) {
            throw new IllegalArgumentException(recipient + " is not a valid email address");
        }
    }

    /**
     * Sets the subject for this message
     *
     * @param subject the subject
     * @return this
     */
    public MailMessage setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    /**
     * Sets the content for this message, text will be treated as html content
     *
     * @param message the message content
     * @return this
     */
    public MailMessage setHtmlContent(String message) {
        // Each content setter replaces both the text and its type, so the last call wins.
        this.message = message;
        this.messageType = MESSAGE_TYPE_HTML;
        return this;
    }

    /**
     * Sets the content for this message, text will be treated as plain text
     *
     * @param message the message content
     * @return this
     */
    public MailMessage setPlainContent(String message) {
        this.message = message;
        this.messageType = MESSAGE_TYPE_TEXT;
        return this;
    }

    /**
     * Add a {@link MailMessageAttachment} to this email
     *
     * @param attachment the attachment
     * @return this
     */
    public MailMessage addAttachment(MailMessageAttachment attachment) {
        // Attachments are neither checked nor de-duplicated.
        attachments.add(attachment);
        return this;
    }

    /**
     * The address list in the To field
     *
     * @return the recipients
     */
    public List<String> getRecipientsTo() {
        // This is a read-only view of the live list: later additions show up in it, but callers
        // cannot change the list through it.
        return Collections.unmodifiableList(recipientsTo);
    }

    /**
     * The address list in the CC field
     *
     * @return the recipients
     */
    public List<String> getRecipientsCC() {
        return Collections.unmodifiableList(recipientsCC);
    }

    /**
     * The address list in the BCC field
     *
     * @return the recipients
     */
    public List<String> getRecipientsBCC() {
        return Collections.unmodifiableList(recipientsBCC);
    }

    /**
     * The list of attachments
     *
     * @return the attachments
     */
    public List<MailMessageAttachment> getAttachments() {
        return Collections.unmodifiableList(attachments);
    }

    /**
     * The mime type of the content
     *
     * @return the mime type
     */
    public String getMessageType() {
        return messageType;
    }

    /**
     * The subject
     *
     * @return the subject
     */
    public String getSubject() {
        return subject;
    }

    /**
     * The message content
     *
     * @return the content
     */
    public String getMessage() {
        return message;
    }

    public boolean hasHTMLContent() {
        // With the constant first, equals returns false when no type has been set.
        return MESSAGE_TYPE_HTML.equals(messageType);
    }
}
