package io.garvimex.android.sdk.utils.map;

import android.os.Parcel;

/**
 * Reads one key or value of a map from a parcel (see ParcelHelper.readMap).
 */
public interface MapParcelerReader<T> {
	T read(Parcel in);
}
