/*
 * Pairs two Parcelable values so they can travel together in a Parcel. LMBLong wraps a primitive
 * long so that it can be used on either side of a pair.
 */
package fr.zalritia.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LMBPair<F extends Parcelable, S extends Parcelable> implements Parcelable {

    public F first;
    public S second;

    public LMBPair(F first, S second){
        this.first = first;
        this.second = second;
    }

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes first and then second; the private constructor reads them back in the same order.
        dest.writeParcelable(first, flags);
        dest.writeParcelable(second, flags);
    }

    private LMBPair(Parcel parcel){
        // Both values are read with LMBMetaModel's class loader, so their classes must be loadable
        // through it.
        first = parcel.readParcelable(LMBMetaModel.class.getClassLoader());
        second = parcel.readParcelable(LMBMetaModel.class.getClassLoader());
    }
    public static final Creator<LMBPair> CREATOR = new Creator<LMBPair>() {
        @Override
        public LMBPair createFromParcel(Parcel in) {
            return new LMBPair(in);
        }

        @Override
        public LMBPair[] newArray(int size) {
            return new LMBPair[size];
        }
    };

    //Cas particulier d'un Long (pas parcelable).
    public static class LMBLong implements Parcelable {

        public LMBLong(long val) {
            this.val = val;
        }

        public long val;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the long is written, and the Parcel constructor reads it back.
            dest.writeLong(val);
        }

        private LMBLong(Parcel parcel) {
            val = parcel.readLong();
        }

        public static final Creator<LMBLong> CREATOR = new Creator<LMBLong>() {
            @Override
            public LMBLong createFromParcel(Parcel in) {
                return new LMBLong(in);
            }

            @Override
            public LMBLong[] newArray(int size) {
                return new LMBLong[size];
            }
        };
    }
}
