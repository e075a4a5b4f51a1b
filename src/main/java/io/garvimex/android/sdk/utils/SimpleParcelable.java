package io.garvimex.android.sdk.utils;

import android.os.Parcel;

/**
 * SimpleParcable to implement (helper for implementing toParcel and fromParcel)
 */
@SuppressWarnings("unused")
public abstract class SimpleParcelable implements DefaultParcelable {
	protected SimpleParcelable() {
	}

	/**
	 * Function that contains all methods to read in the parcel
	 */
	abstract protected void fromParcel(Parcel source);

	@Override
	public void readFromParcel(Parcel source) {
		// readFromParcel and writeToParcel only delegate, so subclasses must keep fromParcel
		// reading the fields in the same order toParcel writes them.
		fromParcel(source);
	}

	/**
	 * Function that containe all method to write in the parcel
	 * @param dest parcel to write
	 */
	abstract protected void toParcel(Parcel dest, int flags);

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		toParcel(dest, flags);
	}

	@Override
	public String toString() {
		return "SimpleParcelable{} " + super.toString();
	}

	@Override
	public int describeContents() {
		// Zero reports no special contents, such as file descriptors, for every subclass unless
		// overridden.
		return 0;
	}
}
