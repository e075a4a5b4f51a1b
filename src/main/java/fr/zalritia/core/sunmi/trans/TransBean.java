/*
 * Parcelable holder for a type byte, a text and an optional byte payload. The parcel layout is
 * type, length, text, then the bytes only when data is non-null. The reading constructor follows
 * the same order and reads the bytes only when the length is positive.
 */
package fr.zalritia.core.sunmi.trans;

import android.os.Parcel;
import android.os.Parcelable;

public class TransBean implements Parcelable {
    private byte type = 0;
    private String text = "";
    private byte[] data = null;
    /**
     * Kept equal to data.length and written before the payload so the reader knows how many bytes
     * to allocate.
     */
    private int datalength = 0;


    public TransBean(Parcel source) {
        type = source.readByte();
        datalength = source.readInt();
        text = source.readString();
        // A zero length leaves data null, so an empty array written by the sender comes back as
        // null.
        if (datalength > 0) {
            data = new byte[datalength];
            // readByteArray fills the array in place, so its size must match the length written by
            // the sender.
            source.readByteArray(data);
        }
    }

    public TransBean(byte type, String text, byte[] data) {
        super();
        this.type = type;
        this.text = text;
        // Copies the caller's array so later changes to it don't reach this bean. A null array
        // leaves data null and datalength 0.
        if (data != null) {
            datalength = data.length;
            this.data = new byte[datalength];
            System.arraycopy(data, 0, this.data, 0, datalength);
        }

    }

    public TransBean() {
        super();
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Returns the internal array itself, so changes made by the caller alter this bean.
     */
    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        // A null argument is ignored, so the previous data and length are kept.
        if (data != null) {
            datalength = data.length;
            this.data = new byte[datalength];
            System.arraycopy(data, 0, this.data, 0, datalength);
        }
    }


    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(type);
        dest.writeInt(datalength);
        dest.writeString(text);
        if (data != null) {
            dest.writeByteArray(data);
        }
    }

    public static Creator<TransBean> CREATOR = new Creator<TransBean>() {
        public TransBean createFromParcel(Parcel source) {
            return new TransBean(source);
        }

        public TransBean[] newArray(int size) {
            return new TransBean[size];
        }
    };
}
