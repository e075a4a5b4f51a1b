package com.hp.android.possdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable error event with four ints: code, extended code, locus and response.
 */
public class SErrorEvent implements Parcelable {
    protected int errorCode;
    protected int errorCodeExtended;
    protected int errorLocus;
    protected int errorResponse;

    /**
     * Instantiates a new sError event.
     *
     * @param errorCode
     *            the error code
     * @param errorCodeExtended
     *            the error code extended
     * @param errorLocus
     *            the error locus
     * @param errorResponse
     *            the error response
     */
    public SErrorEvent(int errorCode, int errorCodeExtended, int errorLocus,
            int errorResponse) {
        this.errorCode = errorCode;
        this.errorCodeExtended = errorCodeExtended;
        this.errorLocus = errorLocus;
        this.errorResponse = errorResponse;
    }

    /**
     * Returns the errorCode.
     *
     * @return the int
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Returns the errorCodeExtended.
     *
     * @return the int
     */
    public int getErrorCodeExtended() {
        return errorCodeExtended;
    }

    /**
     * Returns the errorLocus.
     *
     * @return the int
     */
    public int getErrorLocus() {
        return errorLocus;
    }

    /**
     * Returns the errorResponse.
     *
     * @return the int
     */
    public int getErrorResponse() {
        return errorResponse;
    }

    /**
     * Response is the only field with a setter; the other three fields are fixed once the event is
     * built.
     */
    public void setErrorResponse(int errorResponse) {
        this.errorResponse = errorResponse;
    }

    public SErrorEvent(Parcel source) {
        this.readFromParcel(source);
    }
    public void writeToParcel(Parcel dest, int flags) {
        // The field order written here must match readFromParcel exactly, or the values land in
        // the wrong fields. For example, writing 1,2,3,4 must read back as code 1, extended 2,
        // locus 3 and response 4.
        dest.writeInt(errorCode);
        dest.writeInt(errorCodeExtended);
        dest.writeInt(errorLocus);
        dest.writeInt(errorResponse);
    }

    public void readFromParcel(Parcel source) {
        errorCode = source.readInt();
        errorCodeExtended = source.readInt();
        errorLocus = source.readInt();
        errorResponse = source.readInt();
    }

    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * The Constant CREATOR.
     */
    public final static Parcelable.Creator<SErrorEvent> CREATOR = new Parcelable.Creator<SErrorEvent>() {

        public SErrorEvent createFromParcel(Parcel source) {
            return new SErrorEvent(source);
        }

        public SErrorEvent[] newArray(int size) {
            return new SErrorEvent[size];
        }
    };

    /* (non-Javadoc)
    * @see java.lang.Object#toString()
    */
    public String toString() {
        return "errorCode : " + errorCode + ", errorCodeExtended : "
                + errorCodeExtended + ", errorLocus : " + errorLocus
                + ", Response : " + errorResponse;
    }
}
