/*
 * Carries a numbered preference-service error through a Parcel using the parent's constructors and
 * parcel format, and turns it into an AeviServiceException for the caller.
 */
package com.telbelia.preferences.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.helpers.services.AeviServiceException;
import com.telbelia.helpers.services.RemoteServiceError;

public class SharedPreferencesRemoteServiceError extends RemoteServiceError {

    /**
     * Codes passed as errorCode to the constructor, such as for a missing key or a missing stored
     * type.
     */
    public static final int KEY_NOT_FOUND = 0;
    public static final int TYPE_INFORMATION_NOT_FOUND = 1;

    public SharedPreferencesRemoteServiceError(int errorCode, String message) {
        super(errorCode, message);
    }

    protected SharedPreferencesRemoteServiceError(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public SharedPreferencesRemoteServiceError createFromParcel(Parcel in) {
            return new SharedPreferencesRemoteServiceError(in);
        }

        @Override
        public SharedPreferencesRemoteServiceError[] newArray(int size) {
            return new SharedPreferencesRemoteServiceError[size];
        }
    };

    @Override
    public AeviServiceException toException() {
        // Only the message text reaches the exception; the numeric error code is not passed on.
        return new AeviServiceException(getMessage());
    }
}
