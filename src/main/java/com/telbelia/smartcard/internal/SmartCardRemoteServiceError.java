/*
 * Carries a smart card error code and message through a Parcel and turns them into a typed
 * exception. CREATOR rebuilds the error from a Parcel. toException picks the SmartCardException
 * subclass that matches the code and falls back to a plain AeviServiceException.
 */
package com.telbelia.smartcard.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.helpers.services.AeviServiceException;
import com.telbelia.helpers.services.RemoteServiceError;

public class SmartCardRemoteServiceError extends RemoteServiceError {

    /**
     * Android uses this to unmarshal the type; it calls the protected Parcel constructor, which
     * leaves all reading to the base class.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<SmartCardRemoteServiceError>() {

        @Override
        public SmartCardRemoteServiceError createFromParcel(Parcel source) {
            return new SmartCardRemoteServiceError(source);
        }

        @Override
        public SmartCardRemoteServiceError[] newArray(int size) {
            return new SmartCardRemoteServiceError[size];
        }
    };

    /**
     * The codes travel as plain ints with the message, so sender and receiver must agree on these
     * values; toException maps each code to an exception type.
     */
    public static final int UNEXPECTED_ERROR = 0;
    public static final int CCID_INITIALIZATION_ERROR = 1;
    public static final int CCID_PROCESSING_ERROR = 2;
    public static final int CARD_NOT_PRESENT = 3;
    public static final int CARD_READER_NOT_FOUND = 4;
    public static final int CARD_LOCKED = 5;
    public static final int CARD_FORBIDDEN = 6;


    public SmartCardRemoteServiceError(int code, String message) {
        super(code, message);
    }

    protected SmartCardRemoteServiceError(Parcel in) {
        super(in);
    }

    @Override
    public AeviServiceException toException() {
        // UNEXPECTED_ERROR and any unknown code reach the default branch; for example, code 9 with
        // message "x" gives "Unexpected Errorcode 9 with message x".
        switch (getCode()) {
            case CCID_INITIALIZATION_ERROR:
                return new SmartCardInitializationException(getMessage());
            case CCID_PROCESSING_ERROR:
                return new SmartCardProcessingException(getMessage());
            case CARD_LOCKED:
                return new SmartCardProcessingException(getMessage());   // TODO: Create specific exception here
            case CARD_FORBIDDEN:
                return new SmartCardProcessingException(getMessage());   // TODO: Create specific exception here
            case CARD_NOT_PRESENT:
                return new SmartCardNotPresentException(getMessage());
            case CARD_READER_NOT_FOUND:
                return new SmartCardReaderNotFoundException(getMessage());
            default:
                return new AeviServiceException(String.format("Unexpected Errorcode %d with message %s",
                                                              getCode(), getMessage()));
        }
    }
}
