/*
 * Supplies the Parcel encoding for a list-of-strings payload of RemoteServiceResult, with
 * constructors for either a list or a RemoteServiceError.
 */
package com.telbelia.preferences.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.helpers.services.RemoteServiceError;
import com.telbelia.printing.internal.wrappers.RemoteServiceResult;

import java.util.ArrayList;
import java.util.List;

public class StringListValueResult extends RemoteServiceResult<List<String>> {

    public static final Parcelable.Creator<StringListValueResult> CREATOR = new Parcelable.Creator<StringListValueResult>() {

        @Override
        public StringListValueResult createFromParcel(Parcel source) {
            return new StringListValueResult(source);
        }

        @Override
        public StringListValueResult[] newArray(int size) {
            return new StringListValueResult[size];
        }
    };

    public StringListValueResult(List<String> value) {
        super(value);
    }

    protected StringListValueResult(Parcel source) {
        super(source);
    }

    public StringListValueResult(RemoteServiceError error) {
        super(error);
    }

    @Override
    protected List<String> readResultFromParcel(Parcel source) {
        // The format is a count followed by that many strings. For example, [a, b] is sent as 2,
        // "a", "b", and an empty list as just 0.
        int size = source.readInt();

        // A negative count makes the ArrayList constructor throw IllegalArgumentException.
        List<String> result = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // A null entry is written by writeString and read back as null, so nulls survive in
            // their positions.
            result.add(source.readString());
        }

        return result;
    }

    @Override
    protected void writeResultToParcel(Parcel dest, int flags, List<String> value) {
        // The count and entries come from getResult(), not from the value argument, and the count
        // must match the number of strings written or the reader misaligns.
        dest.writeInt(getResult().size());
        for (String entry : getResult()) {
            dest.writeString(entry);
        }
    }
}
