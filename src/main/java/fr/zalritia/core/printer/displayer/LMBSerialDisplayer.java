/*
 * Writes text to a customer display on a serial port. The constructor opens the port and sends two
 * setup sequences. showMessage splits the text into at most two lines, turns each line into
 * hexadecimal digits, converts those back to bytes and writes them with fixed surrounding
 * sequences. Prices use the currency symbol, and the two formatted lines are joined with a
 * separator.
 */
package fr.zalritia.core.printer.displayer;

import fr.zalritia.core.comms.Comm;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.utils.DisplayUtils;

import java.math.BigDecimal;

public class LMBSerialDisplayer extends LMBSmallDisplayer {

    private Comm.SerialComm serial;

    public enum Type {

        /**
         * Each constant holds a characters-per-line width.
         */
        Firich_cd_5220(24), Epson(15);

        public int lineLength;

        Type(int lineLength) {
            this.lineLength = lineLength;
        }

    }

    public LMBSerialDisplayer(int lineLenght, String port) throws Exception {
        super(lineLenght);
        this.serial = new Comm.SerialComm(port);
        this.serial.write(LMBSerialDisplayer.hexStringToByteArray(""));
        this.serial.write(LMBSerialDisplayer.hexStringToByteArray(""));
    }

    @Override
    protected String getDisplayablePriceWithDevise(BigDecimal price) {
        return LMBPriceDisplay.getDisplayablePriceWithSymboleDevise(price);
    }

    @Override
    protected String getOnTwoLines(String ligne1, String ligne2) {
        String fl1 = DisplayUtils.formatStrForLenght(ligne1, lineLenght);
        String fl2 = DisplayUtils.formatStrForLenght(ligne2, lineLenght);
        return fl1 + "" + fl2;
    }

    @Override
    protected void showMessage(String text, LineDisplayerCallback callback) {
        try {
            String[] lines = text.split("");
            String l1 = this.formatLine(lines[0]);
            this.serial.write(hexStringToByteArray("" + l1 + ""));
            if (lines.length > 1) {
                String l2 = this.formatLine(lines[1]);
                this.serial.write(hexStringToByteArray("" + l2 + ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The callback is reported as successful even when writing threw, because the exception is
        // only printed; a null callback is allowed.
        if (callback != null) callback.onSuccess();
    }

    /**
     * Appends each character's code as hex with no padding: "AB" gives "4142".
     */
    public static String messageToHex(String message) {
        String hex = "";
        for (int i = 0; i < message.length(); i++) {
            hex += Integer.toHexString(message.charAt(i));
        }
        return hex;
    }

    /**
     * Reads the string two characters at a time and packs each pair into one byte, high digit
     * first, so "4142" gives {0x41, 0x42}. Each pair first passes through replaceAccent. An odd
     * length throws on the last, unpaired character.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            String carac = replaceAccent(String.valueOf(s.charAt(i)) + String.valueOf(s.charAt(i + 1)));
            data[i / 2] = (byte) ((Character.digit(carac.charAt(0), 16) << 4)
                    + Character.digit(carac.charAt(1), 16));
        }
        return data;
    }

    /**
     * Returns the pair unchanged unless it matches one of the listed substitutions.
     */
    private static String replaceAccent(String carac) {
        if (carac.equals("")) {
            return "";
        }
        if (carac.equals("")) {
            return "";
        }
        if (carac.equals("")) {
            return "";
        }
        if (carac.equals("")) {
            return "";
        }

        return carac;

    }

    private String formatLine(String text) {
        String fl = text.trim();
        fl = fl.replaceAll("", "");
        fl = messageToHex(fl);
        return fl;
    }

    @Override
    public void disconnect() {

    }

}
