/*
 * Carries a MailMessage across Binder by flattening it into a parcel and rebuilding it through the
 * public MailMessage setters. The field order is subject, To, CC and BCC lists, content-type flag,
 * content, then attachments. readFromParcel must read in exactly that order. The class also holds
 * the validation codes returned by IMailService.validateConnection.
 */
package com.telbelia.mail.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.mail.MailMessage;
import com.telbelia.mail.MailMessageAttachment;

import java.util.List;

public class InternalMailMessage implements Parcelable {

    /**
     * MailService.send maps 2, 3 and 4 to authentication, SSL and configuration exceptions; any
     * other value lets sending go ahead.
     */
    public static final int EVERYTHING_OK_VALIDATION_RESULT = 1;
    public static final int AUTHENTICATION_ERROR_VALIDATION_RESULT = 2;
    public static final int SSL_CONNECTION_ERROR_VALIDATION_RESULT = 3;
    public static final int MAIL_SERVICE_NOT_CONFIGURED = 4;
    private MailMessage mailMessage;

    public InternalMailMessage(MailMessage mailMessage) {
        this.mailMessage = mailMessage;
    }

    public InternalMailMessage(Parcel in){
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mailMessage.getSubject());
        writeStringArray(dest, mailMessage.getRecipientsTo());
        writeStringArray(dest, mailMessage.getRecipientsCC());
        writeStringArray(dest, mailMessage.getRecipientsBCC());
        // 0 marks HTML and 1 marks anything else, so a message whose content type was never set is
        // rebuilt as plain text.
        if (mailMessage.hasHTMLContent()) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
        }
        dest.writeString(mailMessage.getMessage());
        List<MailMessageAttachment> attachments = mailMessage.getAttachments();
        // The count goes first so the reader knows how many attachment parcelables follow.
        dest.writeInt(attachments.size());
        for (MailMessageAttachment attachment : attachments) {
            dest.writeParcelable(new InternalMailMessageAttachment(attachment), flags);
        }
    }

    void readFromParcel(Parcel in){
        // The Parcel constructor always starts with a null field, so a fresh MailMessage is made
        // here.
        if(mailMessage == null){
            mailMessage = new MailMessage();
        }
        mailMessage.setSubject(in.readString());
        int recipientsToSize = in.readInt();
        for (int i = 0; i < recipientsToSize; i++) {
            // addTo, addCc and addBcc check each address against Patterns.EMAIL_ADDRESS, so an
            // address that fails the check throws IllegalArgumentException while reading.
            mailMessage.addTo(in.readString());
        }
        int recipientsCCSize = in.readInt();
        for (int i = 0; i < recipientsCCSize; i++) {
            mailMessage.addCc(in.readString());
        }
        int recipientsBCCSize = in.readInt();
        for (int i = 0; i < recipientsBCCSize; i++) {
            mailMessage.addBcc(in.readString());
        }
        // Reverses the flag written by writeToParcel: 0 means HTML content, anything else means
        // plain.
        boolean isHTML = (0 == in.readInt());
        if (isHTML) {
            mailMessage.setHtmlContent(in.readString());
        } else {
            mailMessage.setPlainContent(in.readString());
        }
        int attachmentsSize = in.readInt();
        for (int i = 0; i < attachmentsSize; i++) {
            // The class loader lets readParcelable find the attachment's CREATOR; the wrapped
            // MailMessageAttachment is then added to the message.
            InternalMailMessageAttachment attachment = in.readParcelable(InternalMailMessageAttachment.class.getClassLoader());
            mailMessage.addAttachment(attachment.getMailMessageAttachment());
        }
    }

    private void writeStringArray(Parcel dest, List<String> values) {
        dest.writeInt(values.size());
        for (String value : values) {
            dest.writeString(value);
        }
    }

    public MailMessage getMailMessage() {
        return mailMessage;
    }

    public static final Creator<InternalMailMessage> CREATOR = new Parcelable.Creator<InternalMailMessage>() {

        @Override
        public InternalMailMessage createFromParcel(Parcel source) {
            return new InternalMailMessage(source);
        }

        @Override
        public InternalMailMessage[] newArray(int size) {
            return new InternalMailMessage[size];
        }
    };
}
