/*
 * Carries a MailMessageAttachment across Binder as file name, content type, content length and
 * content bytes, in that order. readFromParcel reads the same order back and builds a new
 * attachment from the values.
 */
package com.telbelia.mail.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.mail.MailMessageAttachment;

public class InternalMailMessageAttachment implements Parcelable {

    private MailMessageAttachment attachment;

    public InternalMailMessageAttachment(MailMessageAttachment attachment) {
        this.attachment = attachment;
    }

    public InternalMailMessageAttachment(Parcel in){
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(attachment.getFileName());
        dest.writeString(attachment.getContentType());
        // The length goes before the bytes because the reader must size its array before
        // readByteArray fills it; for example, 3 content bytes are read into a new byte[3].
        dest.writeInt(attachment.getContent().length);
        dest.writeByteArray(attachment.getContent());
    }

    void readFromParcel(Parcel in){
        String fileName = in.readString();
        String contentType = in.readString();
        int contentSize = in.readInt();
        byte[] content = new byte[contentSize];
        in.readByteArray(content);
        // Note the argument order here: name, content, then type, unlike the name, type, content
        // order used on the wire.
        this.attachment = new MailMessageAttachment(fileName, content, contentType);
    }

    public MailMessageAttachment getMailMessageAttachment() {
        return attachment;
    }

    public static final Creator<InternalMailMessageAttachment> CREATOR = new Parcelable.Creator<InternalMailMessageAttachment>() {

        @Override
        public InternalMailMessageAttachment createFromParcel(Parcel source) {
            return new InternalMailMessageAttachment(source);
        }

        @Override
        public InternalMailMessageAttachment[] newArray(int size) {
            return new InternalMailMessageAttachment[size];
        }
    };
}
