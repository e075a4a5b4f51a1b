/*
 * Parcelable carrier for a single ErrorInfo value that is written and read back as an enum, with
 * equality and hash based on that value alone.
 */
package io.garvimex.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import io.garvimex.android.sdk.utils.DefaultCreator;
import io.garvimex.android.sdk.utils.ParcelHelper;
import io.garvimex.android.sdk.utils.SimpleParcelable;

public class CashlessError extends SimpleParcelable {
    /** Required to create object from parcelable */
    public static final Parcelable.Creator<CashlessError> CREATOR = DefaultCreator.getCreator(CashlessError.class);

    private ErrorInfo errorInfo;

    public CashlessError() {}

    public CashlessError(ErrorInfo errorInfo) {
        this.errorInfo = errorInfo;
    }

    public ErrorInfo getErrorInfo() { return errorInfo; }

    public void setErrorInfo(ErrorInfo errorInfo) { this.errorInfo = errorInfo; }

    @Override
    protected void fromParcel(Parcel parcel) {
        // Must mirror toParcel, which writes only this one enum.
        errorInfo = ParcelHelper.readEnum(parcel, ErrorInfo.class);
    }

    @Override
    protected void toParcel(Parcel parcel, int flags) {
        ParcelHelper.writeEnum(parcel, errorInfo);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CashlessError)) return false;

        CashlessError that = (CashlessError) o;

        // Reference comparison is enough because ErrorInfo is handled as an enum; two errors with
        // null info are equal.
        return errorInfo == that.errorInfo;
    }

    @Override
    public int hashCode() {
        // Null info hashes to 0, matching equals, which treats two null infos as equal.
        return errorInfo != null ? errorInfo.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "CashlessError{"
                + "errorInfo=" + errorInfo
                + "} "
                + super.toString();
    }
}
