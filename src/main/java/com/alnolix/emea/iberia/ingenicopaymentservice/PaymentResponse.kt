/*
 * Carries the outcome of one payment transaction. It can be serialized with kotlinx.serialization
 * and passed between Android components as a Parcelable. The parcel constructor reads fields in
 * the same order and types that writeToParcel writes them. CREATOR routes incoming parcels to that
 * constructor.
 */
package com.alnolix.emea.iberia.ingenicopaymentservice

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
class PaymentResponse(
    var deviceId: String,
    var transactionType: String,
    var amount: Long,
    var currencyCode: String,
    var refundId: String,
    var result: Int,
    var status: Int,
    var paymentApp: String,
    var additionalData: String
) : Parcelable {
    /**
     * Each read must mirror writeToParcel's order; a null string in the parcel throws a
     * NullPointerException through the !! operator.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!) {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(deviceId)
        dest.writeString(transactionType)
        dest.writeLong(amount)
        dest.writeString(currencyCode)
        dest.writeString(refundId)
        dest.writeInt(result)
        dest.writeInt(status)
        dest.writeString(paymentApp)
        dest.writeString(additionalData)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaymentResponse> {
        override fun createFromParcel(parcel: Parcel): PaymentResponse {
            return PaymentResponse(parcel)
        }

        /**
         * The returned array starts filled with nulls.
         */
        override fun newArray(size: Int): Array<PaymentResponse?> {
            return arrayOfNulls(size)
        }
    }
}
