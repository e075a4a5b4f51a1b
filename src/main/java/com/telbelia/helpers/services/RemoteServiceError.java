/*
 * Carries a numeric code and a message across process boundaries as a Parcelable. writeToParcel
 * writes the code and then the message, and CREATOR rebuilds the object through the Parcel
 * constructor, which reads them back in that same order.
 */
package com.telbelia.helpers.services;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Error returned by a remote AEVI service in place of a result. Subclasses map their codes to
 * exceptions in toException.
 */
public class RemoteServiceError implements Parcelable {

    public static final int INTERNAL_FAILURE = -1;

    private final int code;
    private final String message;

    public RemoteServiceError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Reads the fields in the order writeToParcel writes them. Changing one order without the
     * other would swap the code and the message on the receiving side.
     */
    protected RemoteServiceError(Parcel in) {
        this.code = in.readInt();
        this.message = in.readString();
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The base mapping keeps only the message, so the code is not carried into the exception.
     */
    public AeviServiceException toException() {
        return new AeviServiceException(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
    }

    public static final Parcelable.Creator<RemoteServiceError> CREATOR = new Parcelable.Creator<RemoteServiceError>() {
        @Override
        public RemoteServiceError createFromParcel(Parcel in) {
            return new RemoteServiceError(in);
        }

        @Override
        public RemoteServiceError[] newArray(int size) {
            return new RemoteServiceError[size];
        }
    };

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", message='" + message + "'}";
    }
}
