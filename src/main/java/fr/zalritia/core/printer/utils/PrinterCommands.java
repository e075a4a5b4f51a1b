/*
 * Holds named byte sequences as shared constants for printer output.
 */
package fr.zalritia.core.printer.utils;

public class PrinterCommands {
    public static final byte[] NEW_LINE = new byte[] { 27, 100, 1 };
    public static final byte[] INIT = new byte[] { 27, 64 };
    public static final byte[] FEED_LINE = new byte[] {10};
    public static final byte[] FEED_TWO_LINES = new byte[] {27 ,100, 2};
    public static final byte[] PARTIAL_CUT = new byte[] {29,86,1};
    public static final byte[] RESET_CONFIG = new byte[]{27,83};
    public static final byte[] SET_INTER_FRANCE = new byte[] { 27, 'R', 1 };
    public static final byte[] FONT_NORMAL = new byte[] { 27, '!', 0 };
    public static final byte[] FONT_LITTLE = new byte[] { 27, '!', 1 };
    /**
     * Holds the same three bytes as SET_LINE_SPACING_NORMAL, since 0x18 equals 24; editing one
     * leaves the other unchanged.
     */
    public static final byte[] SELECT_BIT_IMAGE_MODE = new byte[] {0x1B, 0x33, 24};
    public static final byte[] SET_LINE_SPACING_NORMAL = new byte[] {0x1B, 0x33, 0x18};
    public static final byte[] SET_LINE_SPACING_DOUBLE = new byte[] {0x1B, 0x33, 48};
    public static final byte[] SET_ALIGN_LEFT = new byte[] {27, 97, 0};
    public static final byte[] SET_ALIGN_CENTER = new byte[] {27, 97, 1};
    public static final byte[] SET_ALIGN_RIGHT = new byte[] {27, 97, 2};

}
