/*
 * Carries an event number, an int data value and a string across a Parcel. writeToParcel writes
 * them in that order, and readFromParcel reads them back in the same order, which is how CREATOR's
 * Parcel constructor rebuilds an event. Data and string have setters and can change after
 * construction; the event number has none.
 */
package com.hp.android.possdk;

import android.os.Parcel;
import android.os.Parcelable;

public class STransitionEvent implements Parcelable {
    protected int eventNumber;
    protected int data;
    protected String string;

    public STransitionEvent(int eventNumber, int data, String string) {
        this.eventNumber = eventNumber;
        this.data = data;
        this.string = string;
    }

    public int getEventNumber() {
        return this.eventNumber;
    }

    public int getData() {
        return this.data;
    }

    public void setData(int newData)
    {
        this.data = newData;
    }

    public String getString()
    {
        return this.string;
    }

    public void setString(String newString)
    {
        this.string = newString;
    }

    public STransitionEvent(Parcel in) {
        readFromParcel(in);
    }


    @Override
    public int describeContents()
    {
         return 0;
    }

    /**
     * The three reads must follow the write order of int, int, string. Swapping them would put
     * data into eventNumber or misread the string. A null string written by writeString comes back
     * as null.
     */
    public void readFromParcel(Parcel in)
    {
        this.eventNumber = in.readInt();
        this.data = in.readInt();
        this.string = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flag)
    {
        dest.writeInt(this.eventNumber);
        dest.writeInt(this.data);
        dest.writeString(this.string);
    }

    @Override
    public String toString()
    {
        return "eventNumber : " + this.eventNumber + ", data : " + this.data + ", string : " + this.string;
    }

    public static final Parcelable.Creator<STransitionEvent> CREATOR =
    new Parcelable.Creator<STransitionEvent>()
    {
        @Override
        public STransitionEvent createFromParcel(Parcel in)
        {
             return new STransitionEvent(in);
         }

        @Override
        public STransitionEvent[] newArray(int size)
        {
             return new STransitionEvent[size];
         }
    };

}
