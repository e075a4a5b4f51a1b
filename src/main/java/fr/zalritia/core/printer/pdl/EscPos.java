package fr.zalritia.core.printer.pdl;

/**
 * ESC/POS commands of the thermal ticket printers, each as the bytes to send
 * ({@link #getBytes()}).
 */
public class EscPos {

    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;

    private final byte[] bytes;

    private EscPos(int... values) {
        this.bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            this.bytes[i] = (byte) values[i];
        }
    }

    public byte[] getBytes() {
        return bytes.clone();
    }

    /** ESC @: resets the printer to its default settings. */
    public static EscPos init() {
        return new EscPos(ESC, '@');
    }

    /** ESC R 1: French international character set. */
    public static EscPos textFrance() {
        return new EscPos(ESC, 'R', 1);
    }

    /** ESC a 0: left alignment. */
    public static EscPos textLeft() {
        return new EscPos(ESC, 'a', 0);
    }

    /** ESC a 1: centred text. */
    public static EscPos textCenter() {
        return new EscPos(ESC, 'a', 1);
    }

    /** ESC a 2: right alignment. */
    public static EscPos textRight() {
        return new EscPos(ESC, 'a', 2);
    }

    /** GS V 0: full cut of the paper. */
    public static EscPos cutFull() {
        return new EscPos(GS, 'V', 0);
    }

    /** ESC p 0 25 250: pulse on drawer pin 2 (50 ms on, 500 ms off) to open the cash drawer. */
    public static EscPos openCashier() {
        return new EscPos(ESC, 'p', 0, 25, 250);
    }
}
