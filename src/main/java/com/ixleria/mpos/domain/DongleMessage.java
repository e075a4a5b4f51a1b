/*
 * A Message subtype holding a raw byte array, registered in Message as DONGLE_MESSAGE.
 */
package com.ixleria.mpos.domain;

public class DongleMessage extends Message {
    byte[] message;

    public DongleMessage() {
    }

    public DongleMessage(final byte[] message) {
        this.message = message;
    }

    public byte[] getMessage() {
        return message;
    }
}
