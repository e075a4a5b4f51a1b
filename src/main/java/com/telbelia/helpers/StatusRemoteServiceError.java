package com.telbelia.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.helpers.services.AeviServiceException;
import com.telbelia.helpers.services.RemoteServiceError;
import com.telbelia.payment.PaymentServicesNotInstalledException;

/**
 * Helper implementation of {@link RemoteServiceError} to translate common integration errors to exceptions.
 * This can be used if you have no direct error handling, or want to benefit from the internal logging.
 *
 * Example usage:
 * if (!error.isSuccessful()) {
 *      throw new StatusRemoteServiceError(error.getCode(), error.getMessage()).toException();
 * }
 */
public class StatusRemoteServiceError extends RemoteServiceError {

    /**
     * Codes mapped by toException. PRINTER_SERVICE_NOT_INSTALLED has no case of its own, so it
     * becomes a plain AeviServiceException.
     */
    public static final int INTERNAL_SERVICES_NOT_INSTALLED = 1;
    public static final int PRINTER_SERVICE_NOT_INSTALLED = 2;

    public StatusRemoteServiceError(int code, String message) {
        super(code, message);
    }

    protected StatusRemoteServiceError(Parcel in) {
        super(in);
    }

    @Override
    public AeviServiceException toException() {
        switch (getCode()) {
            case INTERNAL_SERVICES_NOT_INSTALLED:
                return new PaymentServicesNotInstalledException(getMessage());
            // INTERNAL_FAILURE and every unknown code share the default branch.
            case INTERNAL_FAILURE:
            default:
                return new AeviServiceException(getMessage());
        }
    }

    /**
     * Parcelable needs this static field to be named CREATOR. It rebuilds this subclass, so
     * toException keeps the mapping above.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public StatusRemoteServiceError createFromParcel(Parcel in) {
            return new StatusRemoteServiceError(in);
        }

        @Override
        public StatusRemoteServiceError[] newArray(int size) {
            return new StatusRemoteServiceError[size];
        }
    };
}
