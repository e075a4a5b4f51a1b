/*
 * Builds a Parcelable.Creator for any DefaultParcelable class by reflection: each created object
 * comes from the class's no-argument constructor and then fills itself through readFromParcel.
 */
package io.garvimex.android.sdk.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.lang.reflect.Array;

/**
 * Default Creator for Parcelable
 *
 * @param <T> Type of the parcelable created
 */
public class DefaultCreator<T extends DefaultParcelable> implements Parcelable.Creator<T> {
	private final Class<T> clazz;

	private DefaultCreator(Class<T> clazz) {
		this.clazz = clazz;
	}

	@Override
	public T createFromParcel(Parcel source) {
		try {
			// Needs an accessible no-argument constructor; any failure here or in readFromParcel
			// is logged and returns null instead of throwing.
			T parcelable = clazz.newInstance();
			parcelable.readFromParcel(source);
			return parcelable;
		} catch (Exception e) {
			Log.w("DefaultCreator", "Oops something goes wrong...", e);
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public T[] newArray(int size) {
		// Array.newInstance creates a real array of clazz, so the unchecked cast holds.
		return (T[]) Array.newInstance(clazz, size);
	}

	public static <T extends DefaultParcelable> DefaultCreator<T> getCreator(Class<T> clazz) {
		return new DefaultCreator<>(clazz);
	}
}
