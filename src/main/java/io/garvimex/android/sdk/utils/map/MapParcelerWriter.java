package io.garvimex.android.sdk.utils.map;

import android.os.Parcel;

/**
 * Writes one key or value of a map to a parcel (see ParcelHelper.writeMap).
 */
public interface MapParcelerWriter<T> {
	void write(Parcel out, T object, int flags);
}
