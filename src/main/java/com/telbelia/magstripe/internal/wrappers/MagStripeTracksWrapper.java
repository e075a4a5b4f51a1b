/*
 * Makes a MagStripeTracks value parcelable so its three tracks can cross a Binder boundary. Each
 * track is written as a validity int, then, for a valid track only, its byte length and its bytes.
 * The Parcel constructor reads the three tracks back in the same order through
 * readTrackFromParcel, and the copy constructor simply re-wraps an existing MagStripeTracks.
 */
package com.telbelia.magstripe.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.magstripe.MagStripeTrack;
import com.telbelia.magstripe.MagStripeTracks;

public class MagStripeTracksWrapper extends MagStripeTracks implements Parcelable {

    public MagStripeTracksWrapper(MagStripeTracks mstracks) {
        super(mstracks.getTrack1(), mstracks.getTrack2(), mstracks.getTrack3());
    }

    public MagStripeTracksWrapper(Parcel in) {
        // Java evaluates arguments left to right, so the tracks are read in the track1, track2,
        // track3 order that writeToParcel uses.
        super(readTrackFromParcel(in), readTrackFromParcel(in), readTrackFromParcel(in));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeByteArrayToParcel(dest, getTrack1());
        writeByteArrayToParcel(dest, getTrack2());
        writeByteArrayToParcel(dest, getTrack3());
    }

    public static final Parcelable.Creator<MagStripeTracksWrapper> CREATOR = new Parcelable.Creator<MagStripeTracksWrapper>() {

        @Override
        public MagStripeTracksWrapper createFromParcel(Parcel in) {
            return new MagStripeTracksWrapper(in);
        }

        @Override
        public MagStripeTracksWrapper[] newArray(int size) {
            return new MagStripeTracksWrapper[size];
        }

    };

    private void writeByteArrayToParcel(Parcel out, MagStripeTrack magStripTrackData) {

        // A flag of 1 tells the reader that a length and bytes follow; a flag of 0 means nothing
        // else is written for this track.
        if (magStripTrackData.isValid()) {
            out.writeInt(1);
            out.writeInt(magStripTrackData.getData().length);
            out.writeByteArray(magStripTrackData.getData());
        } else {
            out.writeInt(0);
        }
    }

    private static MagStripeTrack readTrackFromParcel(Parcel in) {
        boolean isValid = (in.readInt() != 0);
        // Invalid tracks carry no bytes, so every invalid track comes back as the shared
        // ERROR_TRACK instance, whatever its data was before.
        if (!isValid) return MagStripeTrack.ERROR_TRACK;
        // readByteArray fills a preallocated array, so the length written ahead of the bytes is
        // needed to size it first.
        int length = in.readInt();
        byte[] data;
        if (length == 0) {
            data = new byte[]{};
            in.readByteArray(data);
        } else {
            data = new byte[length];
            in.readByteArray(data);
        }
        return new MagStripeTrack(data);
    }
}
