/*
 * Carries six request values across Android processes as a Parcelable: writeToParcel flattens them
 * in a fixed order, and CREATOR rebuilds an instance through the Parcel constructor, which reads
 * them back in that same order.
 */
package com.alnolix.emea.iberia.ingenicopaymentservice

import android.os.Parcel
import android.os.Parcelable

class RefundRequest(var deviceId: String,
                    var paymentApp: String,
                    var amount: Long,
                    var currencyCode: String,
                    var refundId: String,
                    var otherData: String) : Parcelable {
    /**
     * Reads must follow writeToParcel's order exactly; the !! throws NullPointerException if a
     * string slot holds null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!) {
    }

    /**
     * Empty strings, zero amount and EUR currency.
     */
    constructor() : this("", "", 0L, "EUR", "", "")

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(deviceId)
        parcel.writeString(paymentApp)
        parcel.writeLong(amount)
        parcel.writeString(currencyCode)
        parcel.writeString(refundId)
        parcel.writeString(otherData)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RefundRequest> {
        override fun createFromParcel(parcel: Parcel): RefundRequest {
            return RefundRequest(parcel)
        }

        override fun newArray(size: Int): Array<RefundRequest?> {
            return arrayOfNulls(size)
        }
    }
}
