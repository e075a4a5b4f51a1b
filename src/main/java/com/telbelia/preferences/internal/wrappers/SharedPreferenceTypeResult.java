/*
 * Supplies the Parcel encoding for a SharedPreferenceType payload of RemoteServiceResult; unlike
 * the value wrappers, it has no constructor that takes an error.
 */
package com.telbelia.preferences.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.preferences.internal.SharedPreferenceType;
import com.telbelia.printing.internal.wrappers.RemoteServiceResult;

public class SharedPreferenceTypeResult extends RemoteServiceResult<SharedPreferenceType> {

    public static final Parcelable.Creator<SharedPreferenceTypeResult> CREATOR = new Parcelable.Creator<SharedPreferenceTypeResult>() {

        @Override
        public SharedPreferenceTypeResult createFromParcel(Parcel source) {
            return new SharedPreferenceTypeResult(source);
        }

        @Override
        public SharedPreferenceTypeResult[] newArray(int size) {
            return new SharedPreferenceTypeResult[size];
        }
    };

    public SharedPreferenceTypeResult(SharedPreferenceType value) {
        super(value);
    }

    protected SharedPreferenceTypeResult(Parcel source) {
        super(source);
    }

    @Override
    protected SharedPreferenceType readResultFromParcel(Parcel source) {
        // Uses the constant's name, not the ordinal that SharedPreferenceType.writeToParcel uses.
        // For example, "FLOAT" reads back as FLOAT, and an unmatched name throws
        // IllegalArgumentException.
        return SharedPreferenceType.valueOf(source.readString());
    }

    @Override
    protected void writeResultToParcel(Parcel dest, int flags, SharedPreferenceType value) {
        // The enum does not override toString(), so this writes the constant's name, which valueOf
        // reads back.
        dest.writeString(value.toString());
    }
}
