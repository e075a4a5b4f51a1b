/*
 * Carries one int output ID across a Parcel. writeToParcel puts it in as a single int, and the
 * Parcel constructor, which CREATOR uses, reads it back through readFromParcel.
 */
package com.hp.android.possdk;

import android.os.Parcel;
import android.os.Parcelable;

public class SOutputCompleteEvent implements Parcelable {
    protected int outputID;

    public SOutputCompleteEvent(int outputID) {
        this.outputID = outputID;
    }

    public int getOutputID() {
        return outputID;
    }

    public SOutputCompleteEvent(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads exactly the one int that writeToParcel writes. It overwrites outputID, so an existing
     * event can be refilled from a new record.
     */
    public void readFromParcel(Parcel in) {
        this.outputID = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(this.outputID);
    }

    @Override
    public String toString() {
        return "outputID : " + this.outputID;
    }

    public static final Parcelable.Creator<SOutputCompleteEvent> CREATOR = new Parcelable.Creator<SOutputCompleteEvent>() {
        @Override
        public SOutputCompleteEvent createFromParcel(Parcel in) {
            return new SOutputCompleteEvent(in);
        }

        @Override
        public SOutputCompleteEvent[] newArray(int size) {
            return new SOutputCompleteEvent[size];
        }
    };

}
