package com.sylavex;

/**
 * A mutable int passed to the NSP frame readers so that they can give back a length.
 */
final class IntRef {

    public int value;

    IntRef(NspTransfer owner, int value) {
        this.value = value;
    }
}
