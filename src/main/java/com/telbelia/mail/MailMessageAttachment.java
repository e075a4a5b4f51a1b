/*
 * Holds one attachment's file name, content bytes and content type, each set once in the
 * constructor.
 */
package com.telbelia.mail;

/**
 * A file attached to a MailMessage.
 */
public class MailMessageAttachment {

    private final String fileName;
    private final byte[] content;
    private final String contentType;

    public MailMessageAttachment(String fileName, byte[] content, String contentType) {
        this.fileName = fileName;
        // Keeps the array reference as given, so later changes to the caller's array show through
        // getContent.
        this.content = content;
        this.contentType = contentType;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getContent() {
        return content;
    }

    public String getContentType() {
        return contentType;
    }
}
