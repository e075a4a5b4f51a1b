/*
 * Carries three string values across Android processes as a Parcelable; writeToParcel writes them
 * in field order, and CREATOR rebuilds the object by reading them back in that order.
 */
package com.alnolix.emea.iberia.ingenicopaymentservice

import android.os.Parcel
import android.os.Parcelable

class TransactionRequest(var deviceId: String,
                         var paymentApp: String,
                         var transactionId: String) : Parcelable {
    /**
     * Read order must match writeToParcel; a null string slot makes the !! throw
     * NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!) {
    }

    /**
     * All three fields start as empty strings.
     */
    constructor() : this("", "", "")

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(deviceId)
        parcel.writeString(paymentApp)
        parcel.writeString(transactionId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TransactionRequest> {
        override fun createFromParcel(parcel: Parcel): TransactionRequest {
            return TransactionRequest(parcel)
        }

        override fun newArray(size: Int): Array<TransactionRequest?> {
            return arrayOfNulls(size)
        }
    }
}
