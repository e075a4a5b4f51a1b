package com.telbelia.led;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.animation.Animation;

/**
 * Set of parameters controlling the LEDs based on a sequence of {@link LedPhase}.
 */
public class LedSequenceParams implements Parcelable {

    /**
     * Value indicating that the sequence should repeat indefinitely.
     */
    public static final int INFINITE = Animation.INFINITE;

    /**
     * Indicate that the sequence should start from the beginning each time
     */
    public static final int RESTART = Animation.RESTART;

    /**
     * Indicate that the sequence should go backwards, and then forwards again.
     */
    public static final int REVERSE = Animation.REVERSE;

    public static final Parcelable.Creator<LedSequenceParams> CREATOR = new Parcelable.Creator<LedSequenceParams>() {
        @Override
        public LedSequenceParams createFromParcel(Parcel parcel) {
            // Field order must match writeToParcel. Only the value 1 reads back as fillAfter true.
            return new LedSequenceParams(parcel.readInt(), parcel.readInt(), parcel.readInt() == 1);
        }

        @Override
        public LedSequenceParams[] newArray(int length) {
            return new LedSequenceParams[length];
        }
    };

    private int repeatMode;
    private int repeatCount;

    private boolean fillAfter;

    /**
     * Config parameters for the sequence. The sequence runs forwards and
     * either repeats forever or plays once.
     *
     * @param repeatForever repeat forever?
     * @param fillAfter do the values remain after the sequence finishes
     */
    public LedSequenceParams(boolean repeatForever, boolean fillAfter) {
        super();
        // This constructor always plays forwards. REVERSE can only be set through the protected
        // constructor.
        this.repeatMode = RESTART;

        if (repeatForever) {
            this.repeatCount = INFINITE;
        } else {
            // Not repeating forever means a repeat count of 0, so the sequence plays once.
            this.repeatCount = 0;
        }

        this.fillAfter = fillAfter;
    }

    /**
     * @return repeat forever?
     */
    public boolean isRepeating() {
        // Only INFINITE counts; any finite repeat count returns false.
        return repeatCount == INFINITE;
    }

    /**
     * @return do the values remain after the sequence finishes?
     */
    public boolean isFillAfter() {
        return fillAfter;
    }

    /**
     * No validation is done here. This constructor is used when reading from a Parcel.
     */
    protected LedSequenceParams(int repeatMode, int repeatCount, boolean fillAfter) {
        this.repeatMode = repeatMode;
        this.repeatCount = repeatCount;
        this.fillAfter = fillAfter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(repeatMode);
        out.writeInt(repeatCount);
        out.writeInt(fillAfter ? 1 : 0);
    }
}
