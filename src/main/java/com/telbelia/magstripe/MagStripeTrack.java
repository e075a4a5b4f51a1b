package com.telbelia.magstripe;

/**
 * The data of one track of a magnetic stripe; ERROR_TRACK stands for a track that could not be read.
 */
public class MagStripeTrack {

    public static final MagStripeTrack ERROR_TRACK = new MagStripeTrack(null);

    private final byte[] data;

    public MagStripeTrack(byte[] data) {
        this.data = data;
    }

    public boolean isValid() {
        return data != null;
    }

    public byte[] getData() {
        return data;
    }
}
