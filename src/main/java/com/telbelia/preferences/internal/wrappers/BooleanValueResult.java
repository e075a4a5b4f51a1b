/*
 * Supplies the Parcel encoding for a Boolean payload of RemoteServiceResult, with constructors for
 * either a value or a RemoteServiceError.
 */
package com.telbelia.preferences.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.helpers.services.RemoteServiceError;
import com.telbelia.printing.internal.wrappers.RemoteServiceResult;

public class BooleanValueResult extends RemoteServiceResult<Boolean> {

    public static final Parcelable.Creator<BooleanValueResult> CREATOR = new Parcelable.Creator<BooleanValueResult>() {

        @Override
        public BooleanValueResult createFromParcel(Parcel source) {
            return new BooleanValueResult(source);
        }

        @Override
        public BooleanValueResult[] newArray(int size) {
            return new BooleanValueResult[size];
        }
    };

    public BooleanValueResult(Boolean value) {
        super(value);
    }

    protected BooleanValueResult(Parcel source) {
        super(source);
    }

    public BooleanValueResult(RemoteServiceError error) {
        super(error);
    }

    @Override
    protected Boolean readResultFromParcel(Parcel source) {
        // The value travels as text: "true" in any letter case reads back as TRUE, and any other
        // string, including null, reads back as FALSE.
        return Boolean.valueOf(source.readString());
    }

    @Override
    protected void writeResultToParcel(Parcel dest, int flags, Boolean value) {
        // toString() on a null Boolean throws NullPointerException, so a null value cannot be
        // written here.
        dest.writeString(value.toString());
    }
}
