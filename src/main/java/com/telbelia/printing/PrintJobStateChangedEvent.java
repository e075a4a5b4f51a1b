/*
 * Carries the id, state and failure reason of one print job as three strings, so the event can
 * cross a process boundary inside a Parcel. writeToParcel and the Parcel constructor must handle
 * the fields in the same order: id, state, reason. CREATOR gives Android the factory it needs to
 * rebuild events on the receiving side.
 */
package com.telbelia.printing;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sent to an IPrintCallbackListener when the state of a print job changes.
 */
public class PrintJobStateChangedEvent implements Parcelable {

    private final String printJobId;
    private final String printJobState;
    /**
     * May be null; Parcel.writeString and readString carry a null string through as null.
     */
    private final String failedReason;

    public PrintJobStateChangedEvent(String printJobId, String printJobState, String failedReason) {
        this.printJobId = printJobId;
        this.printJobState = printJobState;
        this.failedReason = failedReason;
    }

    /**
     * Reads in the order writeToParcel writes; changing one order without the other would silently
     * swap the three values.
     */
    protected PrintJobStateChangedEvent(Parcel in) {
        this.printJobId = in.readString();
        this.printJobState = in.readString();
        this.failedReason = in.readString();
    }

    public String getPrintJobId() {
        return printJobId;
    }

    public String getPrintJobState() {
        return printJobState;
    }

    public String getFailedReason() {
        return failedReason;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order (id, state, reason) is the wire layout the Parcel constructor depends on.
        dest.writeString(printJobId);
        dest.writeString(printJobState);
        dest.writeString(failedReason);
    }

    /**
     * Android looks up this static field by name to rebuild events; createFromParcel delegates to
     * the protected Parcel constructor.
     */
    public static final Parcelable.Creator<PrintJobStateChangedEvent> CREATOR = new Parcelable.Creator<PrintJobStateChangedEvent>() {
        @Override
        public PrintJobStateChangedEvent createFromParcel(Parcel in) {
            return new PrintJobStateChangedEvent(in);
        }

        @Override
        public PrintJobStateChangedEvent[] newArray(int size) {
            // The array starts with null slots for the caller to fill.
            return new PrintJobStateChangedEvent[size];
        }
    };

    @Override
    public String toString() {
        // Null fields print as the text null between the quotes.
        return "PrintJobStateChangedEvent{printJobId='" + printJobId + "', printJobState='" + printJobState
                + "', failedReason='" + failedReason + "'}";
    }
}
