/*
 * Carries one int status across a Parcel as a single int. CREATOR builds each received event
 * through the Parcel constructor, which calls readFromParcel.
 */
package com.hp.android.possdk;

import android.os.Parcel;
import android.os.Parcelable;

public class SStatusUpdateEvent implements Parcelable {
    protected int status;

    public SStatusUpdateEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return this.status;
    }

    public SStatusUpdateEvent(Parcel in) {
        readFromParcel(in);
    }


    @Override
    public int describeContents(){
         return 0;
    }

    public void readFromParcel(Parcel in){
        this.status = in.readInt();
    }

    /**
     * The flag argument is ignored and the record is only one int, so a reader must take exactly
     * one int to stay aligned with whatever follows it in the Parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flag){
         dest.writeInt(this.status);
    }

    @Override
    public String toString(){
         return "status : " + this.status;
    }

    public static final Parcelable.Creator<SStatusUpdateEvent> CREATOR =
    new Parcelable.Creator<SStatusUpdateEvent>(){
        @Override
         public SStatusUpdateEvent createFromParcel(Parcel in){
             return new SStatusUpdateEvent(in);
         }

        @Override
         public SStatusUpdateEvent[] newArray(int size){
             return new SStatusUpdateEvent[size];
         }

    };

}
