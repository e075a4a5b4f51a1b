/*
 * Parcelable wrapper around one OrderInfo, which is written and read back as a nested parcelable,
 * with equality and hash delegated to that OrderInfo.
 */
package io.garvimex.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import io.garvimex.android.sdk.utils.DefaultCreator;
import io.garvimex.android.sdk.utils.ParcelHelper;
import io.garvimex.android.sdk.utils.SimpleParcelable;

public class CommitInfo extends SimpleParcelable {
    /** Required to create object from parcelable */
    public static final Parcelable.Creator<CommitInfo> CREATOR = DefaultCreator.getCreator(CommitInfo.class);

    private OrderInfo orderInfo;

    public CommitInfo() {}

    public CommitInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public OrderInfo getOrderInfo() { return orderInfo; }

    public void setOrderInfo(OrderInfo orderInfo) { this.orderInfo = orderInfo; }

    @Override
    protected void fromParcel(Parcel parcel) {
        // Reads the order back by its class, matching the single writeParcelable in toParcel.
        orderInfo = ParcelHelper.readParcelable(parcel, OrderInfo.class);
    }

    @Override
    protected void toParcel(Parcel parcel, int flags) {
        // The caller's flags are passed on to the nested write.
        ParcelHelper.writeParcelable(parcel, orderInfo, flags);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CommitInfo)) return false;

        CommitInfo that = (CommitInfo) o;

        // Null-safe: two commits without an order are equal, and otherwise OrderInfo.equals
        // decides.
        return orderInfo != null ? orderInfo.equals(that.orderInfo) : that.orderInfo == null;
    }

    @Override
    public int hashCode() {
        // Gives 0 for a missing order, consistent with equals.
        return orderInfo != null ? orderInfo.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "CommitInfo{"
                + "orderInfo=" + orderInfo
                + "} "
                + super.toString();
    }
}
