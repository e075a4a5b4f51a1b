/*
 * Supplies the Parcel encoding for a Float payload of RemoteServiceResult, with constructors for
 * either a value or a RemoteServiceError.
 */
package com.telbelia.preferences.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.helpers.services.RemoteServiceError;
import com.telbelia.printing.internal.wrappers.RemoteServiceResult;

public class FloatValueResult extends RemoteServiceResult<Float> {

    public static final Parcelable.Creator<FloatValueResult> CREATOR = new Parcelable.Creator<FloatValueResult>() {

        @Override
        public FloatValueResult createFromParcel(Parcel source) {
            return new FloatValueResult(source);
        }

        @Override
        public FloatValueResult[] newArray(int size) {
            return new FloatValueResult[size];
        }
    };

    public FloatValueResult(Float value) {
        super(value);
    }

    protected FloatValueResult(Parcel source) {
        super(source);
    }

    public FloatValueResult(RemoteServiceError error) {
        super(error);
    }

    @Override
    protected Float readResultFromParcel(Parcel source) {
        // Reads exactly one float to mirror writeResultToParcel, then autoboxes it.
        return source.readFloat();
    }

    @Override
    protected void writeResultToParcel(Parcel dest, int flags, Float value) {
        // Unboxing makes a null Float throw NullPointerException; NaN and infinities are written
        // unchanged.
        dest.writeFloat(value);
    }
}
