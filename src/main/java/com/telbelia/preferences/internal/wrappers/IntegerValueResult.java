/*
 * Supplies the Parcel encoding for an Integer payload of RemoteServiceResult, with constructors
 * for either a value or a RemoteServiceError.
 */
package com.telbelia.preferences.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.helpers.services.RemoteServiceError;
import com.telbelia.printing.internal.wrappers.RemoteServiceResult;

public class IntegerValueResult extends RemoteServiceResult<Integer> {

    public static final Parcelable.Creator<IntegerValueResult> CREATOR = new Parcelable.Creator<IntegerValueResult>() {

        @Override
        public IntegerValueResult createFromParcel(Parcel source) {
            return new IntegerValueResult(source);
        }

        @Override
        public IntegerValueResult[] newArray(int size) {
            return new IntegerValueResult[size];
        }
    };

    public IntegerValueResult(Integer value) {
        super(value);
    }

    protected IntegerValueResult(Parcel source) {
        super(source);
    }

    public IntegerValueResult(RemoteServiceError error) {
        super(error);
    }

    @Override
    protected Integer readResultFromParcel(Parcel source) {
        // Reads one int to mirror writeResultToParcel, then autoboxes it.
        return source.readInt();
    }

    @Override
    protected void writeResultToParcel(Parcel dest, int flags, Integer value) {
        // Unboxing makes a null Integer throw NullPointerException, so only non-null values can be
        // sent.
        dest.writeInt(value);
    }
}
