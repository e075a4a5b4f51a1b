package com.brirolin.authent.sdk.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Answer of the remote user service to one call: either an error message, or a value (a plain
 * string, a boolean as text, or JSON).
 */
class UserServiceResult(
    val value: String?,
    val error: String?,
) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(value)
        dest.writeString(error)
    }

    override fun describeContents(): Int = 0

    override fun toString(): String = "UserServiceResult(value=$value, error=$error)"

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserServiceResult> = object : Parcelable.Creator<UserServiceResult> {
            override fun createFromParcel(parcel: Parcel): UserServiceResult = UserServiceResult(parcel)

            override fun newArray(size: Int): Array<UserServiceResult?> = arrayOfNulls(size)
        }
    }
}

/**
 * Reads the value as a boolean: true only for "true" (any case); a missing value is false.
 */
fun UserServiceResult.parseBoolean(): Boolean = value?.toBoolean() ?: false
