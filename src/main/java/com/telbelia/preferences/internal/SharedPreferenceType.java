/*
 * Lists the value types a stored preference can hold and makes each one Parcelable, so a type can
 * cross process boundaries as its ordinal and be rebuilt by indexing values().
 */
package com.telbelia.preferences.internal;

import android.os.Parcel;
import android.os.Parcelable;

public enum SharedPreferenceType implements Parcelable {

    STRING,
    INT,
    BOOLEAN,
    FLOAT,
    LONG,
    STRING_LIST;

    public static final Creator<SharedPreferenceType> CREATOR = new Creator<SharedPreferenceType>() {
        @Override
        public SharedPreferenceType createFromParcel(Parcel in) {
            // Both sides must declare the constants in the same order, since only the ordinal is
            // sent; an out-of-range int throws ArrayIndexOutOfBoundsException.
            return SharedPreferenceType.values()[in.readInt()];
        }

        @Override
        public SharedPreferenceType[] newArray(int size) {
            return new SharedPreferenceType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
