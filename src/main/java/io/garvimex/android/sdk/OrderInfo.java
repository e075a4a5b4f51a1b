/*
 * Parcelable value holder for an order's UUID and three nullable Long amounts, written to and read
 * from a Parcel through ParcelHelper. equals and hashCode cover all four fields null-safely, so
 * two instances with the same values, or the same nulls, compare equal and hash alike.
 */
package io.garvimex.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import io.garvimex.android.sdk.utils.DefaultCreator;
import io.garvimex.android.sdk.utils.ParcelHelper;
import io.garvimex.android.sdk.utils.SimpleParcelable;

import java.util.UUID;

public class OrderInfo extends SimpleParcelable {

    /**
     * Parcelable requires this public static field named CREATOR. It is built by DefaultCreator
     * for this class.
     */
    public static final Parcelable.Creator<OrderInfo> CREATOR =  DefaultCreator.getCreator(OrderInfo.class);

    private UUID orderUid;

    /**
     * These are boxed, so each can be null. equals and hashCode treat two nulls as equal and a
     * null as unequal to any value.
     */
    private Long refundable;
    private Long nonRefundable;
    private Long nonAccounting;

    public OrderInfo() {
    }

    public OrderInfo(UUID orderUid, Long refundable, Long nonRefundable, Long nonAccounting) {
        this.orderUid = orderUid;
        this.refundable = refundable;
        this.nonRefundable = nonRefundable;
        this.nonAccounting = nonAccounting;
    }

    public UUID getOrderUid() {
        return orderUid;
    }

    public void setOrderUid(UUID orderUid) {
        this.orderUid = orderUid;
    }

    public Long getRefundable() {
        return refundable;
    }

    public void setRefundable(Long refundable) {
        this.refundable = refundable;
    }

    public Long getNonRefundable() {
        return nonRefundable;
    }

    public void setNonRefundable(Long nonRefundable) {
        this.nonRefundable = nonRefundable;
    }

    public Long getNonAccounting() {
        return nonAccounting;
    }

    public void setNonAccounting(Long nonAccounting) {
        this.nonAccounting = nonAccounting;
    }

    /**
     * Must read in exactly the order toParcel writes: UUID, refundable, nonRefundable,
     * nonAccounting. Changing one order without the other shifts every later field.
     */
    @Override
    protected void fromParcel(Parcel in) {
        orderUid = ParcelHelper.readUUID(in);
        refundable = ParcelHelper.readLong(in);
        nonRefundable = ParcelHelper.readLong(in);
        nonAccounting = ParcelHelper.readLong(in);
    }

    @Override
    protected void toParcel(Parcel dest, int flags) {
        ParcelHelper.writeUUID(dest, orderUid);
        ParcelHelper.writeLong(dest, refundable);
        ParcelHelper.writeLong(dest, nonRefundable);
        ParcelHelper.writeLong(dest, nonAccounting);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OrderInfo)) return false;

        OrderInfo orderInfo = (OrderInfo) o;

        // Each field check is null-safe: two nulls match, and a null against a value does not.
        if (orderUid != null ? !orderUid.equals(orderInfo.orderUid) : orderInfo.orderUid != null) return false;
        if (refundable != null ? !refundable.equals(orderInfo.refundable) : orderInfo.refundable != null) return false;
        if (nonRefundable != null ? !nonRefundable.equals(orderInfo.nonRefundable) : orderInfo.nonRefundable != null)
            return false;
        return nonAccounting != null ? nonAccounting.equals(orderInfo.nonAccounting) : orderInfo.nonAccounting == null;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash, with a null field adding 0. For example, all four fields
        // null give 0, which matches equals treating them as equal.
        int result = orderUid != null ? orderUid.hashCode() : 0;
        result = 31 * result + (refundable != null ? refundable.hashCode() : 0);
        result = 31 * result + (nonRefundable != null ? nonRefundable.hashCode() : 0);
        result = 31 * result + (nonAccounting != null ? nonAccounting.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The output of super.toString() is appended after the field list.
        return "OrderInfo{" +
                "orderUid=" + orderUid +
                ", refundable=" + refundable +
                ", nonRefundable=" + nonRefundable +
                ", nonAccounting=" + nonAccounting +
                "} " + super.toString();
    }
}
