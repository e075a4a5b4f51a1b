/*
 * Holds one colour and one millisecond duration for an LED pattern and carries them across
 * processes as two ints, colour first then duration, the same order the parcel creator reads them
 * back through the validating constructor.
 */
package com.telbelia.led;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Contains configuration defining a single phase of the LED pattern. The duration is measured in milliseconds.
 *
 * example: 5 seconds of red {@code new LedPhase(Color.RED, 5 * 1000)}
 */
public class LedPhase implements Parcelable {

    protected final int duration;
    protected final int colour;

    public static final Parcelable.Creator<LedPhase> CREATOR = new Parcelable.Creator<LedPhase>() {
        @Override
        public LedPhase createFromParcel(Parcel parcel) {
            return new LedPhase(parcel.readInt(), parcel.readInt());
        }

        @Override
        public LedPhase[] newArray(int length) {
            return new LedPhase[length];
        }
    };

    public LedPhase(int colour, int duration) {
        // As signed ints, only values from 0xFF000000 (-16777216) up to 0 pass: a fully opaque
        // colour such as 0xFFFF0000 (-65536) is accepted, while 0x00FF0000 (16711680) is rejected.
        if (colour < 0xFF000000
            || colour > 0x000000) {
            throw new IllegalArgumentException("Invalid colour");
        }
        this.colour = colour;
        this.duration = duration;
    }

    protected LedPhase() {
        this.duration = 0;
        this.colour = 0;
    }

    public int getDuration() {
        return duration;
    }

    public int getColour() {
        return colour;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(colour);
        out.writeInt(duration);
    }
}
