/*
 * HashMap declared Parcelable. Its writeToParcel writes nothing and its Parcel constructor reads
 * nothing, so a parcel round trip yields an empty map.
 */
package fr.zalritia.core.json.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class HashMapParcelable<K, V> extends HashMap<K, V> implements Parcelable
{

    /**
     * Android uses this creator to rebuild instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<HashMapParcelable> CREATOR = new Parcelable.Creator<HashMapParcelable>() {
        public HashMapParcelable createFromParcel(Parcel in) {
            return new HashMapParcelable(in);
        }

        public HashMapParcelable[] newArray(int size) {
            return new HashMapParcelable[size];
        }
    };

    public HashMapParcelable()
    {
    }

    protected HashMapParcelable(Parcel in) {

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

    }
}
