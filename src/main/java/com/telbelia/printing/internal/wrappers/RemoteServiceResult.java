package com.telbelia.printing.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.helpers.services.RemoteServiceError;

/**
 * Result of a remote service call: either a value or a RemoteServiceError. In a parcel, a flag
 * comes first (1 for an error, followed by the error; 0 for a value, followed by what the
 * subclass writes).
 */
public abstract class RemoteServiceResult<T> implements Parcelable {

    private final T result;
    private final RemoteServiceError error;

    protected RemoteServiceResult(T result) {
        this.result = result;
        this.error = null;
    }

    protected RemoteServiceResult(RemoteServiceError error) {
        this.result = null;
        this.error = error;
    }

    protected RemoteServiceResult(Parcel in) {
        if (in.readInt() != 0) {
            this.error = in.readParcelable(RemoteServiceError.class.getClassLoader());
            this.result = null;
        } else {
            this.error = null;
            this.result = readResultFromParcel(in);
        }
    }

    protected abstract T readResultFromParcel(Parcel in);

    protected abstract void writeResultToParcel(Parcel dest, int flags, T value);

    public boolean isError() {
        return error != null;
    }

    public RemoteServiceError getError() {
        return error;
    }

    public T getResult() {
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (error != null) {
            dest.writeInt(1);
            dest.writeParcelable(error, flags);
        } else {
            dest.writeInt(0);
            writeResultToParcel(dest, flags, result);
        }
    }
}
