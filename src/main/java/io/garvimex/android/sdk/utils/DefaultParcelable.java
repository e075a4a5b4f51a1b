package io.garvimex.android.sdk.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Default Parcelable for DefaultCreator
 */
public interface DefaultParcelable extends Parcelable {

	/**
	 * To implement readFromParcel to be used by the creator
	 *
	 * @param parcel Parcel to read
	 */
	void readFromParcel(Parcel parcel);
}
