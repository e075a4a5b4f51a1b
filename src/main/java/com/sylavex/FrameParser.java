package com.sylavex;

import java.nio.charset.StandardCharsets;

/**
 * Reads the frames received from the card reader (see MessageFactory for the layout).
 */
public final class FrameParser {

    private static final int ETX = 3;

    private FrameParser() {
    }

    /**
     * @return the command (message id) of the frame, in decimal; "" when the frame is too short
     */
    public static String getMessageId(ApduFrame frame) {
        if (frame == null || frame.getLength() < 5) {
            return "";
        }
        return Integer.toString(frame.data[3] & 0xFF);
    }

    /**
     * @return the data of the frame, between the command byte and ETX
     */
    public static byte[] getPayload(ApduFrame frame) {
        int end = frame.getLength() - 2;
        if (end < 4 || frame.data[end] != ETX) {
            throw new IllegalArgumentException("Malformed frame");
        }
        byte[] payload = new byte[end - 4];
        System.arraycopy(frame.data, 4, payload, 0, payload.length);
        return payload;
    }

    /**
     * @return the serial number carried by a GetInformation answer (message 15), as text
     */
    public static String extractSerialNumber(ApduFrame frame) {
        return new String(getPayload(frame), StandardCharsets.US_ASCII).trim();
    }
}
