package com.sylavex;

/**
 * Builds the frames sent to the card reader: STX, two length bytes (big-endian length of the
 * command and its data), the command byte, the data, ETX and the checksum slot filled by ApduFrame.
 */
public final class MessageFactory {

    private static final int STX = 2;
    private static final int ETX = 3;
    private static final int EOT = 4;

    private MessageFactory() {
    }

    /**
     * @return the frame of the command with no data (command 1 asks the reader for its information)
     */
    public static ApduFrame createMessage(int command) {
        return createMessage(command, new byte[0]);
    }

    public static ApduFrame createMessage(int command, byte[] payload) {
        int length = 1 + payload.length;
        byte[] frame = new byte[length + 5];
        frame[0] = (byte) STX;
        frame[1] = (byte) (length >> 8);
        frame[2] = (byte) length;
        frame[3] = (byte) command;
        System.arraycopy(payload, 0, frame, 4, payload.length);
        frame[4 + payload.length] = (byte) ETX;
        return new ApduFrame(true, frame);
    }

    /**
     * @return the frame sent after the reader refused a frame with NAK: EOT, which ends the exchange
     */
    public static ApduFrame nakFollowUp() {
        return new ApduFrame(false, new int[]{EOT});
    }
}
