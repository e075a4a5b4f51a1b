/*
 * Carries a pre-order's single piece of state, a CashlessError, across processes as a Parcelable.
 * toParcel writes it and fromParcel reads it back through ParcelHelper, while CREATOR comes from
 * DefaultCreator.
 */
package io.garvimex.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import io.garvimex.android.sdk.utils.DefaultCreator;
import io.garvimex.android.sdk.utils.ParcelHelper;
import io.garvimex.android.sdk.utils.SimpleParcelable;

/**
 * A pre-order fetched from the gateway by its merchant reference.
 */
public class PreOrder extends SimpleParcelable {
    public static final Parcelable.Creator<PreOrder> CREATOR = DefaultCreator.getCreator(PreOrder.class);

    private CashlessError cashlessError;

    public PreOrder() {}

    public CashlessError getCashlessError() { return cashlessError; }

    public void setCashlessError(CashlessError cashlessError) { this.cashlessError = cashlessError; }

    @Override
    protected void fromParcel(Parcel parcel) {
        // Reads must follow the order in which toParcel writes, so any new field needs a matching
        // write and read at the same position.
        cashlessError = ParcelHelper.readParcelable(parcel, CashlessError.class);
    }

    @Override
    protected void toParcel(Parcel parcel, int flags) {
        ParcelHelper.writeParcelable(parcel, cashlessError, flags);
    }

    @Override
    public String toString() {
        // The superclass's string is appended after this class's own field.
        return "PreOrder{"
                + "cashlessError=" + cashlessError
                + "} "
                + super.toString();
    }
}
