/*
 * Holds the three MagStripeTrack values of one card read as fixed references, set once in the
 * constructor and returned unchanged by the getters.
 */
package com.telbelia.magstripe;

/**
 * The three tracks read from a magnetic stripe card.
 */
public class MagStripeTracks {

    private final MagStripeTrack track1;
    private final MagStripeTrack track2;
    private final MagStripeTrack track3;

    /**
     * Stores the arguments as given, with no null check.
     */
    public MagStripeTracks(MagStripeTrack track1, MagStripeTrack track2, MagStripeTrack track3) {
        this.track1 = track1;
        this.track2 = track2;
        this.track3 = track3;
    }

    public MagStripeTrack getTrack1() {
        return track1;
    }

    public MagStripeTrack getTrack2() {
        return track2;
    }

    public MagStripeTrack getTrack3() {
        return track3;
    }
}
