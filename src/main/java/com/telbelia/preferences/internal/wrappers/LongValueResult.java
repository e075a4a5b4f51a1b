/*
 * Supplies the Parcel encoding for a Long payload of RemoteServiceResult, with constructors for
 * either a value or a RemoteServiceError.
 */
package com.telbelia.preferences.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.helpers.services.RemoteServiceError;
import com.telbelia.printing.internal.wrappers.RemoteServiceResult;

public class LongValueResult extends RemoteServiceResult<Long> {

    public static final Parcelable.Creator<LongValueResult> CREATOR = new Parcelable.Creator<LongValueResult>() {

        @Override
        public LongValueResult createFromParcel(Parcel source) {
            return new LongValueResult(source);
        }

        @Override
        public LongValueResult[] newArray(int size) {
            return new LongValueResult[size];
        }
    };

    public LongValueResult(Long value) {
        super(value);
    }

    protected LongValueResult(Parcel source) {
        super(source);
    }

    public LongValueResult(RemoteServiceError error) {
        super(error);
    }

    @Override
    protected Long readResultFromParcel(Parcel source) {
        // Reads one long to mirror writeResultToParcel, then autoboxes it.
        return source.readLong();
    }

    @Override
    protected void writeResultToParcel(Parcel dest, int flags, Long value) {
        // Unboxing makes a null Long throw NullPointerException, so only non-null values can be
        // sent.
        dest.writeLong(value);
    }
}
