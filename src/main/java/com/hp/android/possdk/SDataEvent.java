package com.hp.android.possdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable data event that carries a single int status across the binder.
 */
public class SDataEvent implements Parcelable {
    protected int status;

    /**
     * Returns the status.
     *
     * @return the int status
     */
    public int getStatus() {
        return status;
    }

    /**
     * Instantiates a new sData event.
     *
     * @param status
     *            the status
     */
    public SDataEvent(int status) {
        this.status = status;
    }

    public SDataEvent(Parcel source) {
        this.readFromParcel(source);
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds exactly one int; readFromParcel must read the same single int back.
        dest.writeInt(status);
    }

    public void readFromParcel(Parcel source) {
        status = source.readInt();
    }

    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /* (non-Javadoc)
    * @see java.lang.Object#toString()
    */
    public String toString() {
        return "status : " + status;
    }

    /**
     * The Constant CREATOR.
     */
    public final static Parcelable.Creator<SDataEvent> CREATOR = new Parcelable.Creator<SDataEvent>() {

        /* (non-Javadoc)
        * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
        */
        public SDataEvent createFromParcel(Parcel source) {
            return new SDataEvent(source);
        }

        /* (non-Javadoc)
        * @see android.os.Parcelable.Creator#newArray(int)
        */
        public SDataEvent[] newArray(int size) {
            return new SDataEvent[size];
        }
    };
}
