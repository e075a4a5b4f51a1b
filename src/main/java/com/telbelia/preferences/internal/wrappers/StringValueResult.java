/*
 * Supplies the Parcel encoding for a String payload of RemoteServiceResult, with constructors for
 * either a value or a RemoteServiceError.
 */
package com.telbelia.preferences.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.helpers.services.RemoteServiceError;
import com.telbelia.printing.internal.wrappers.RemoteServiceResult;

public class StringValueResult extends RemoteServiceResult<String> {

    public static final Parcelable.Creator<StringValueResult> CREATOR = new Parcelable.Creator<StringValueResult>() {

        @Override
        public StringValueResult createFromParcel(Parcel source) {
            return new StringValueResult(source);
        }

        @Override
        public StringValueResult[] newArray(int size) {
            return new StringValueResult[size];
        }
    };

    public StringValueResult(String value) {
        super(value);
    }

    protected StringValueResult(Parcel source) {
        super(source);
    }

    public StringValueResult(RemoteServiceError error) {
        super(error);
    }

    @Override
    protected String readResultFromParcel(Parcel source) {
        // Parcel strings can carry null, so a null value written by writeResultToParcel reads back
        // as null.
        return source.readString();
    }

    @Override
    protected void writeResultToParcel(Parcel dest, int flags, String value) {
        dest.writeString(value);
    }
}
