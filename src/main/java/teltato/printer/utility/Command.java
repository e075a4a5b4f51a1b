/*
 * Defines the byte sequences the rest of the program writes to an ESC/POS printer, plus
 * single-byte values used with them, all as static constants with no methods or state beyond them.
 * Some arrays are complete commands sent unchanged. Others hold only a command prefix, and the
 * sender appends argument bytes such as a code-page number, a little-endian position or count, or
 * mode flags built from the single-byte constants here. Other single bytes are masks tested
 * against status replies from the printer. Each array is one shared instance, so a sender has to
 * treat them as read-only or copy one before changing a byte.
 */
package teltato.printer.utility;

// ESC/POS commands
public final class Command {
    //****************************************************************************
    //
    // ESC/POS Command Overview
    //
    //****************************************************************************

    //
    // ASB_STATUS
    //
    public final static byte ASB_PAPER_FED = 0x40;
    /**
     * ASB values are masks tested against a status byte with a bitwise AND. Several span more than
     * one bit: ASB_NO_PAPER is 12 = 8 | 4, so (status & 12) != 0 holds when either bit is set,
     * while (status & 12) == 12 needs both. ASB_FIXED is 15, bits 0 to 3.
     */
    public final static byte ASB_AUTOMATICALLY_RECOVERABLE_ERROR = 0x40;
    public final static byte ASB_COVER_OPEN = 0x20;
    public final static byte ASB_UNRECOVERABLE_ERROR = 32;
    public final static byte ASB_OFF_LINE = 8;
    public final static byte ASB_NO_PAPER = 12;
    public final static byte ASB_FIXED = 15;

    /**
     * The third byte selects which status sources are reported. 0x0f equals ASB_FIXED, so enabling
     * sets bits 0 to 3, and DISABLE_ASB sends the same prefix with no source selected.
     */
    public static final byte[] ENABLE_ASB = new byte[] { 0x1d, 0x61, 0x0f };
    public static final byte[] DISABLE_ASB = new byte[] { 0x1d, 0x61, 0 };

    //
    // MSR_SAM_FUNCTION
    //
    public final static byte[] MSR_CANCEL_READER_MODE = new byte[] { 27, 77, 99 };

    //
    // CUT_POSITION
    //
    public final static byte[] FULL_CUT_NO_FEED = new byte[] { 29, 86, 48 };
    /**
     * All six share the GS V prefix 29, 86 and differ only in the mode byte. The 48/49 forms are
     * complete. The 65/66 and 103/104 forms expect one more byte, the feed amount, which the
     * caller appends; without it the printer takes the next byte sent as that amount.
     */
    public final static byte[] PARTIAL_CUT_NO_FEED = new byte[] { 29, 86, 49 };
    public final static byte[] FULL_CUT = new byte[] { 29, 86, 65 };
    public final static byte[] PARTIAL_CUT = new byte[] { 29, 86, 66 };
    public final static byte[] FULL_CUT_AND_START = new byte[] { 29, 86, 103 };
    public final static byte[] PARTIAL_CUT_AND_START = new byte[] { 29, 86, 104 };

    //
    // PULSE POSITION
    //
    public final static byte DRAWER_PIN3_HIGH = 1;

    //
    // POWER_STATE
    //
    public final static byte LOW_VOLTAGE = 32;

    //
    // REALTIME_STATUS_TRANSMISSION
    //
    public final static byte[] REAL_TIME_PAPER_STATUS = new byte[] { 16, 4, 1 };
    /**
     * Each real-time request is DLE EOT followed by a status type, and the printer answers at once
     * with one status byte that the mask groups here are tested against. A mask means something
     * only against the reply to its own request, because values repeat across groups, e.g. 0x40 is
     * both ERROR_OCCURRED and SMPS_MODE.
     */
    public final static byte[] REAL_TIME_OFF_LINE_STATUS = new byte[] { 16, 4, 2 };
    public final static byte[] REAL_TIME_ERROR_STATUS = new byte[] { 16, 4, 3 };
    public final static byte[] REAL_TIME_PAPER_ROLL_SENSOR_STATUS = new byte[] { 16, 4, 4 };
    public final static byte[] REAL_TIME_TPH_POWER_STATUS = new byte[] { 16, 4, 5 };
    public final static byte[] REAL_TIME_KIOSK_STATUS = new byte[] { 16, 4, 5 };

    //
    // ERROR_STATUS
    //
    public final static byte TPH_OVER_HEATING = 0x04;
    /**
     * Test with a bitwise AND. A reply of 0x44 gives 0x44 & TPH_OVER_HEATING = 0x04 and 0x44 &
     * ERROR_OCCURRED = 0x40, so both conditions hold at once.
     */
    public final static byte ERROR_OCCURRED = 0x40;
    public final static byte PRINTING_STOPPED = 32;

    //
    // PAPER_SENSOR_STATUS
    //
    public final static byte PAPER_NEAR_END = 12;
    /**
     * PAPER_NEAR_END is 12 = 8 | 4 and PAPER_NOT_PRESENT is 0x60 = 0x40 | 0x20, so each spans two
     * bits: a masked reply compared with != 0 fires on either bit, compared with == mask only when
     * both are set. PAPER_FED (8) is one of the two bits inside PAPER_NEAR_END, so a reply with
     * only that bit set also passes a != 0 test on PAPER_NEAR_END.
     */
    public final static byte PAPER_FED = 8;
    public final static byte PAPER_NOT_PRESENT = 0x60;
    public final static byte COVER_OPEN = 0x04;

    //
    // DEVICE_STATUS
    //
    public final static byte SMPS_MODE = 0x40;

    //
    // SELF_TEST
    //
    public final static byte[] SELF_TEST = new byte[] { 29, 40, 65, 2, 0, 1, 2 };

    /**
     * These share the lead 29, 105 and differ only in the last byte, as does TIMEOUT_TEST further
     * down.
     */
    public final static byte[] GET_PRINTER_MAXWIDTH = new byte[] { 29, 105, 119 };
    public final static byte[] GET_CODE_PAGE = new byte[] { 29, 105, 116 };
    public final static byte[] GET_CHARSET = new byte[] { 29, 105, 82 };

    //
    // CODEPAGE
    //
    public final static byte USER_CODE_PAGE = -1;

    //
    // CODEPAGE_TABLE
    //
    public final static byte CP_KATAKANA = 1;
    /**
     * CP_ values are the one-byte argument appended after SET_CODEPAGE or CHARACTER_CODE_PAGE,
     * which hold the same bytes 27, 116. Selecting CP_1252_LATIN1 sends 27, 116, 16. The numbering
     * has gaps (6 to 15, 20, 32 and 43 to 46 are not defined here), so a value cannot be checked
     * by range alone.
     */
    public final static byte CP_850_MULTILINGUAL = 2;
    public final static byte CP_860_PORTUGUESE = 3;
    public final static byte CP_863_CANADIAN_FRENCH = 4;
    public final static byte CP_865_NORDIC = 5;
    public final static byte CP_1252_LATIN1 = 16;
    public final static byte CP_866_CYRILLIC2 = 17;
    public final static byte CP_852_LATIN2 = 18;
    public final static byte CP_858_EURO = 19;
    public final static byte CP_862_HEBREW_DOS_CODE = 21;
    public final static byte CP_864_ARABIC = 22;
    public final static byte CP_THAI42 = 23;
    public final static byte CP_1253_GREEK = 24;
    public final static byte CP_1254_TURKISH = 25;
    public final static byte CP_1257_BALTIC = 26;
    public final static byte CP_FARSI = 27;
    public final static byte CP_1251_CYRILLIC = 28;
    public final static byte CP_737_GREEK = 29;
    public final static byte CP_775_BALTIC = 30;
    public final static byte CP_THAI14 = 31;
    public final static byte CP_1255_HEBREW_NEW_CODE = 33;
    public final static byte CP_THAI11 = 34;
    public final static byte CP_THAI18 = 35;
    public final static byte CP_855_CYRILLIC = 36;
    public final static byte CP_857_TURKISH = 37;
    public final static byte CP_928_GREEK = 38;
    public final static byte CP_THAI16 = 39;
    public final static byte CP_1256_ARABIC = 40;
    public final static byte CP_1258_VIETNAM = 41;
    public final static byte CP_KHMER_CAMBODIA = 42;
    public final static byte CP_1250_CZECH = 47;
    public final static byte CP_437_USA = 0;

    public final static byte[] SET_CODEPAGE = new byte[] { 27, 116 };
    public final static byte[] HORIZONTAL_TAB = new byte[] { 9 };
    public final static byte[] LINE_FEED = new byte[] { 0xa };
    public final static byte[] FORM_FEED = new byte[] { 0xc };
    public final static byte[] CCARRIAGE_RETURN = new byte[] { 13 };
    public final static byte[] CANCEL = new byte[] { 0x18 };
    public final static byte[] PRINT_IN_PAGE_MODE = new byte[] { 27, 12 };
    /**
     * Only the ESC ! prefix. The caller appends one byte made by OR-ing PRINT_MODE_ flags: FONT_B
     * | EMPHASIZED | DOUBLE_HEIGHT = 1 + 8 + 16 = 25. The byte replaces every mode bit at once, so
     * a flag left out is turned off.
     */
    public final static byte[] PRINT_MODE = new byte[] { 27, 33 };
    public final static byte PRINT_MODE_FONT_B = 1;
    public final static byte PRINT_MODE_EMPHASIZED = 8;
    public final static byte PRINT_MODE_DOUBLE_HEIGHT = 16;
    public final static byte PRINT_MODE_DOUBLE_WIDTH = 32;
    /**
     * Prefix for ESC $. The caller appends nL and nH, and the position is nL + nH * 256 dots from
     * the line start: 208 dots is 208, 0 as in SetPosition208Dots, and 300 dots is 44, 1.
     */
    public final static byte[] ABSOLUTE_POSITION = new byte[] { 27, 36 };
    /**
     * ESC * with its mode byte. The caller appends nL, nH (column count nL + nH * 256) and then
     * the columns. Modes 0 and 1 take one byte per column, 32 and 33 take three, so 200 columns in
     * 24-dot mode is 200, 0 followed by 600 data bytes.
     */
    public final static byte[] SPECIFY_BIT_IMAGE_8DOT_SINGLE_DENSITY = new byte[] { 27, 42, 0 };
    public final static byte[] SPECIFY_BIT_IMAGE_8DOT_DOUBLE_DENSITY = new byte[] { 27, 42, 1 };
    public final static byte[] SPECIFY_BIT_IMAGE_24DOT_SINGLE_DENSITY = new byte[] { 27, 42, 32 };
    public final static byte[] SPECIFY_BIT_IMAGE_24DOT_DOUBLE_DENSITY = new byte[] { 27, 42, 33 };
    /**
     * Prefix only. The feed distance is appended as a single byte, so a distance above 255 has to
     * be split across several sends.
     */
    public final static byte[] PRINT_AND_FEED = new byte[] { 27, 74 };
    public final static byte[] UNDERLINE_OFF = new byte[] { 27, 45, 48 };
    public final static byte[] UNDERLINE_1DOT_THICK = new byte[] { 27, 45, 49 };
    public final static byte[] UNDERLINE_2DOT_THICK = new byte[] { 27, 45, 50 };
    public final static byte[] EMPHASIZED_OFF = new byte[] { 27, 69, 0 };
    public final static byte[] EMPHASIZED_ON = new byte[] { 27, 69, 1 };
    public final static byte[] REVERSE_OFF = new byte[] { 29, 66, 0 };
    public final static byte[] REVERSE_ON = new byte[] { 29, 66, 1 };
    /**
     * These send ESC ! with a whole mode byte of 0 or PRINT_MODE_FONT_B, so they also clear
     * emphasis, double size and any other bit set earlier through PRINT_MODE.
     */
    public final static byte[] DEVICE_FONT_A = new byte[] { 27, 33, 0 };
    public final static byte[] DEVICE_FONT_B = new byte[] { 27, 33, 1 };
    public final static byte[] DEVICE_FONT_C = new byte[] { 0, 0, 0 };
    /**
     * ESC @ clears the print buffer and returns the modes set by the other commands here to their
     * defaults, so it belongs before any formatting, not between a setting and the text that
     * setting is for.
     */
    public final static byte[] INITIALIZATION = new byte[] { 27, 64 };
    /**
     * PAGE_MODE builds output in a buffer. The usual order is PAGE_MODE, then PRINT_AREA and a
     * PRINT_DIRECION_ value, then the content, then PRINT_IN_PAGE_MODE, which prints and keeps the
     * buffer, or FORM_FEED, which prints and returns to standard mode. STANDARD_MODE leaves page
     * mode and discards what was buffered.
     */
    public final static byte[] PAGE_MODE = new byte[] { 27, 76 };
    public final static byte[] STANDARD_MODE = new byte[] { 27, 83 };
    /**
     * ESC T takes effect only in page mode.
     */
    public final static byte[] PRINT_DIRECION_LEFT_TO_RIGHT = new byte[] { 27, 84, 0 };
    public final static byte[] PRINT_DIRECION_BOTTOM_TO_TOP = new byte[] { 27, 84, 1 };
    public final static byte[] PRINT_DIRECION_RIGHT_TO_LEFT = new byte[] { 27, 84, 2 };
    public final static byte[] PRINT_DIRECION_TOP_TO_BOTTOM = new byte[] { 27, 84, 3 };
    /**
     * Prefix for ESC W. The caller appends eight bytes, four little-endian pairs for x, y, width
     * and height; a width of 384 is 128, 1.
     */
    public final static byte[] PRINT_AREA = new byte[] { 27, 87 };
    public final static byte[] RELATIVE_PRINT_POSITION = new byte[] { 27, 92, 0, 0 };
    /**
     * Prefix for GS $, used in page mode. The appended nL and nH give a vertical position of nL +
     * nH * 256.
     */
    public final static byte[] ABSOLUTE_VERTICAL_POSITION = new byte[] { 29, 36 };
    public final static byte[] MSR_SET_123TRACK_READER_MODE = new byte[] { 27, 77, 66 };
    public final static byte[] MSR_SETTING_VALUE = new byte[] { 27, 77, 73 };
    /**
     * Carries INTERNATIONAL_CHARACTER_SET_USA (0) as its argument. To select another set, the
     * sender needs a copy with the third byte replaced, since writing into this shared array
     * changes it for every later user.
     */
    public final static byte[] INTERNATIONAL_CHARACTER_SET = new byte[] { 27, 82, 0 };
    public final static byte INTERNATIONAL_CHARACTER_SET_USA = 0;
    public final static byte INTERNATIONAL_CHARACTER_SET_FRANCE = 1;
    public final static byte INTERNATIONAL_CHARACTER_SET_GERMANY = 2;
    public final static byte INTERNATIONAL_CHARACTER_SET_UK = 3;
    public final static byte INTERNATIONAL_CHARACTER_SET_DENMARK1 = 4;
    public final static byte INTERNATIONAL_CHARACTER_SET_SWEDEN = 5;
    public final static byte INTERNATIONAL_CHARACTER_SET_ITALY = 6;
    public final static byte INTERNATIONAL_CHARACTER_SET_SPAIN1 = 7;
    public final static byte INTERNATIONAL_CHARACTER_SET_NORWAY = 9;
    public final static byte INTERNATIONAL_CHARACTER_SET_DENMARK2 = 10;
    public final static byte INTERNATIONAL_CHARACTER_SET_SPAIN2 = 11;
    public final static byte INTERNATIONAL_CHARACTER_SET_LATIN_AMERICA = 12;
    public final static byte INTERNATIONAL_CHARACTER_SET_KOREA = 13;
    /**
     * Alignment is honoured only when sent at the start of a line, so it goes before the text, not
     * in its middle.
     */
    public final static byte[] ALIGNMENT_LEFT = new byte[] { 27, 97, 0 };
    public final static byte[] ALIGNMENT_CENTER = new byte[] { 27, 97, 1 };
    public final static byte[] ALIGNMENT_RIGHT = new byte[] { 27, 97, 2 };
    public final static byte[] FEED_N = new byte[] { 27, 100, 0 };
    /**
     * Same bytes as SET_CODEPAGE; either is followed by one CP_ value.
     */
    public final static byte[] CHARACTER_CODE_PAGE = new byte[] { 27, 116 };
    public final static byte[] UPSIDE_DOWN_OFF = new byte[] { 27, 123, 0 };
    public final static byte[] UPSIDE_DOWN_ON = new byte[] { 27, 123, 1 };
    public final static byte[] KANJI_CHATACTER_ON = new byte[] { 0x1c, 0x26 };
    public final static byte[] KANJI_CHATACTER_OFF = new byte[] { 0x1c, 0x2e };
    /**
     * Prefix for GS !. The caller appends one HORIZONTAL_ value OR-ed with one VERTICCAL_ value.
     */
    public final static byte[] CHARACTER_SIZE = new byte[] { 0x1d, 0x21 };
    /**
     * HORIZONTAL_ values sit in the high nibble as (times - 1) * 16, and VERTICCAL_ values in the
     * low nibble as times - 1, so the two never overlap. Double width with triple height is 16 | 2
     * = 18, and eight times both ways is 112 | 7 = 119.
     */
    public final static byte HORIZONTAL_1TIME = 0;
    public final static byte HORIZONTAL_2TIMES = 16;
    public final static byte HORIZONTAL_3TIMES = 32;
    public final static byte HORIZONTAL_4TIMES = 48;
    public final static byte HORIZONTAL_5TIMES = 64;
    public final static byte HORIZONTAL_6TIMES = 80;
    public final static byte HORIZONTAL_7TIMES = 96;
    public final static byte HORIZONTAL_8TIMES = 112;
    public final static byte VERTICCAL_1TIME = 0;
    public final static byte VERTICCAL_2TIMES = 1;
    public final static byte VERTICCAL_3TIMES = 2;
    public final static byte VERTICCAL_4TIMES = 3;
    public final static byte VERTICCAL_5TIMES = 4;
    public final static byte VERTICCAL_6TIMES = 5;
    public final static byte VERTICCAL_7TIMES = 6;
    public final static byte VERTICCAL_8TIMES = 7;

    /**
     * GS ( F. The count bytes 4, 0 cover the function byte and the three bytes after it, so
     * ADJUSTMENT_STARTING_POSITION and ADJUSTMENT_CUTTING_POSITION are complete as they stand.
     */
    public final static byte[] ADJUSTMENT_STARTING_POSITION = new byte[] { 0x1d, 40, 70, 4, 0, 1, 0, 0, 0 };
    public final static byte[] ADJUSTMENT_CUTTING_POSITION = new byte[] { 0x1d, 40, 70, 4, 0, 2, 0, 0, 0 };
    public final static byte[] BLACK_MARK_PAPER_FORMAT = new byte[] { 0x1d, 40, 70, 5, 0, 112, 0, 0, 0 };
    public final static byte[] PRINTER_ID_MODEL_ID = new byte[] { 0x1d, 0x49, 1 };
    public final static byte[] PRINTER_ID_TYPE_ID = new byte[] { 0x1d, 0x49, 2 };
    public final static byte[] PRINTER_ID_FEATURE_ID = new byte[] { 0x1d, 0x49, 3 };
    public final static byte[] PRINTER_ID_FIRMWARE_VERSION = new byte[] { 0x1d, 0x49, 65 };
    public final static byte[] PRINTER_ID_MANUFACTURER = new byte[] { 0x1d, 0x49, 66 };
    public final static byte[] PRINTER_ID_PRINTER_MODEL = new byte[] { 0x1d, 0x49, 67 };
    public final static byte[] PRINTER_ID_CODE_PAGE = new byte[] { 0x1d, 0x49, 69 };
    public final static byte[] PRINTER_ID_PRODUCT_SERIAL = new byte[] { 0x1d, 0x49, 68 };
    public final static byte[] BATTERY_STATUS = new byte[] { 0x1d, 0x49, 98 };
    /**
     * FULL to LOW are consecutive, 48 to 51. Subtracting 48 maps them to 0 for FULL up to 3 for
     * LOW, and a byte outside that range matches none of them.
     */
    public final static byte FULL = 48;
    public final static byte HIGH = 49;
    public final static byte MIDDLE = 50;
    public final static byte LOW = 51;

    /**
     * Prefixes for GS h and GS w. Each takes one appended byte: the bar height in dots, and the
     * module width.
     */
    public final static byte[] BAR_CODE_HEIGHT = new byte[] { 0x1d, 104 };
    public final static byte[] BAR_CODE_WIDTH = new byte[] { 0x1d, 119 };
    /**
     * GS k in its length-prefixed form. The mode byte 0x41 to 0x49 is followed by the data length
     * and then the data: an EAN-13 with 12 digits is 0x1d, 0x6b, 0x43, 12 and then the 12 digit
     * bytes. A length that does not match the data leaves the printer reading too few or too many
     * bytes.
     */
    public final static byte[] BAR_CODE_UPC_A = new byte[] { 0x1d, 0x6b, 0x41 };
    public final static byte[] BAR_CODE_UPC_E = new byte[] { 0x1d, 0x6b, 0x42 };
    public final static byte[] BAR_CODE_EAN13 = new byte[] { 0x1d, 0x6b, 0x43 };
    public final static byte[] BAR_CODE_EAN8 = new byte[] { 0x1d, 0x6b, 0x44 };
    public final static byte[] BAR_CODE_CODE39 = new byte[] { 0x1d, 0x6b, 0x45 };
    public final static byte[] BAR_CODE_ITF = new byte[] { 0x1d, 0x6b, 0x46 };
    public final static byte[] BAR_CODE_CODABAR = new byte[] { 0x1d, 0x6b, 0x47 };
    public final static byte[] BAR_CODE_CODE93 = new byte[] { 0x1d, 0x6b, 0x48 };
    public final static byte[] BAR_CODE_CODE128 = new byte[] { 0x1d, 0x6b, 0x49 };

    /**
     * The GS H position byte is 0 to 3, and it must be sent before the GS k bar code it applies
     * to.
     */
    public final static byte[] HRI_CHARACTERS_NOT_PRINTED = new byte[] { 0x1d, 72, 0 };
    public final static byte[] HRI_CHARACTERS_ABOVE_BAR_CODE = new byte[] { 0x1d, 72, 1 };
    public final static byte[] HRI_CHARACTERS_BELOW_BAR_CODE = new byte[] { 0x1d, 72, 2 };
    public final static byte[] HRI_CHARACTERS_ABOVE_AND_BELOW_BAR_CODE = new byte[] { 0x1d, 72, 3 };

    /**
     * Two-dimensional symbol commands share GS ( k. The two bytes after 0x6b are a little-endian
     * count of every byte that follows them, and the next byte picks the family: 48 PDF417, 49 QR,
     * 50 MaxiCode, 51 Data Matrix, matching the first byte of each _STORE_PARAMETER. Arrays ending
     * at the function byte, such as PDF417_WIDTH with count 3 but only 48, 67 after it, need one
     * argument byte appended to reach that count.
     */
    public final static byte[] PDF417_COLUMN_NUMBER_AUTO = new byte[] { 0x1d, 40, 0x6b, 3, 0, 48, 65, 0 };
    public final static byte[] PDF417_ROW_NUMBER_AUTO = new byte[] { 0x1d, 40, 0x6b, 3, 0, 48, 66, 0 };
    public final static byte[] PDF417_WIDTH = new byte[] { 0x1d, 40, 0x6b, 3, 0, 48, 67 };
    public final static byte[] PDF417_HEIGHT = new byte[] { 0x1d, 40, 0x6b, 3, 0, 48, 68 };
    /**
     * Holds only GS ( k. The sender appends the count, data length + 3, as low and high byte, then
     * PDF417_STORE_PARAMETER, then the data. For 10 data bytes the count is 13, 0; for 300 it is
     * 303 = 47 + 256, so 47, 1.
     */
    public final static byte[] PDF417_STORE = new byte[] { 0x1d, 40, 0x6b };
    public final static byte[] PDF417_STORE_PARAMETER = new byte[] { 48, 80, 48 };
    /**
     * Prints the symbol stored last, so it must follow the store command.
     */
    public final static byte[] PDF417_PRINT = new byte[] { 0x1d, 40, 0x6b, 3, 0, 48, 81, 48 };

    /**
     * Complete commands: count 4 covers 49, 65, the model byte and the byte after it.
     */
    public final static byte[] QR_CODE_MODEL1 = new byte[] { 0x1d, 40, 0x6b, 4, 0, 49, 65, 49, 0 };
    public final static byte[] QR_CODE_MODEL2 = new byte[] { 0x1d, 40, 0x6b, 4, 0, 49, 65, 50, 0 };
    /**
     * Count 3 covers 49, the function byte and one appended value: the module size for
     * QR_CODE_SIZE, and the error-correction level for QR_CODE_ERROR_CORRECTION_LEVEL.
     */
    public final static byte[] QR_CODE_SIZE = new byte[] { 0x1d, 40, 0x6b, 3, 0, 49, 67 };
    public final static byte[] QR_CODE_ERROR_CORRECTION_LEVEL = new byte[] { 0x1d, 40, 0x6b, 3, 0, 49, 69 };
    /**
     * Same layout as PDF417_STORE, with QR_CODE_STORE_PARAMETER after the count: 25 bytes of text
     * give a count of 28, 0.
     */
    public final static byte[] QR_CODE_STORE = new byte[] { 0x1d, 40, 0x6b };
    public final static byte[] QR_CODE_STORE_PARAMETER = new byte[] { 49, 80, 48 };
    public final static byte[] QR_CODE_PRINT = new byte[] { 0x1d, 40, 0x6b, 3, 0, 49, 81, 48 };
    /**
     * Unlike SelectQrCodeVersion further down, this does not use the GS ( k lead.
     */
    public final static byte[] QR_CODE_VERSION = new byte[] { 0x1f, 0x1f, 98 };

    /**
     * The mode is the last byte, 50 to 52, and count 3 covers 50, 65 and that byte.
     */
    public final static byte[] MAXI_CODE_MODE2 = new byte[] { 0x1d, 40, 0x6b, 3, 0, 50, 65, 50 };
    public final static byte[] MAXI_CODE_MODE3 = new byte[] { 0x1d, 40, 0x6b, 3, 0, 50, 65, 51 };
    public final static byte[] MAXI_CODE_MODE4 = new byte[] { 0x1d, 40, 0x6b, 3, 0, 50, 65, 52 };
    /**
     * MAXI_CODE_STORE and DATA_MATRIX_STORE follow the PDF417 store layout with their own
     * parameter arrays, with count = data length + 3.
     */
    public final static byte[] MAXI_CODE_STORE = new byte[] { 0x1d, 40, 0x6b };
    public final static byte[] MAXI_CODE_STORE_PARAMETER = new byte[] { 50, 80, 48 };
    public final static byte[] MAXI_CODE_PRINT = new byte[] { 0x1d, 40, 0x6b, 3, 0, 50, 81, 48 };

    /**
     * Count 3 covers 51, 67 and one appended size byte.
     */
    public final static byte[] DATA_MATRIX_SIZE = new byte[] { 0x1d, 40, 0x6b, 3, 0, 51, 67 };
    public final static byte[] DATA_MATRIX_STORE = new byte[] { 0x1d, 40, 0x6b };
    public final static byte[] DATA_MATRIX_STORE_PARAMETER = new byte[] { 51, 80, 48 };
    public final static byte[] DATA_MATRIX_PRINT = new byte[] { 0x1d, 40, 0x6b, 3, 0, 51, 81, 48 };

    public final static byte[] DRAWER_CONNECTOR_STATUS = new byte[] { 29, 114, 2 };
    /**
     * GS v 0 with its scale byte. The caller appends xL, xH (row width in bytes), yL, yH (row
     * count) and then (xL + xH * 256) * (yL + yH * 256) data bytes, one bit per dot. A
     * 384-dot-wide, 100-row image is 48, 0, 100, 0 and then 4800 bytes. A width that is not a
     * multiple of 8 rounds up, so 380 dots still need 48 bytes per row.
     */
    public final static byte[] RASTER_BIT_IMAGE_NORMAL = new byte[] { 0x1d, 0x76, 48, 0 };
    public final static byte[] RASTER_BIT_IMAGE_DOUBLE_WIDTH = new byte[] { 0x1d, 0x76, 48, 1 };
    public final static byte[] RASTER_BIT_IMAGE_DOUBLE_HEIGHT = new byte[] { 0x1d, 0x76, 48, 2 };
    public final static byte[] RASTER_BIT_IMAGE_QUADRUPLE = new byte[] { 0x1d, 0x76, 48, 3 };

    /**
     * These three share the lead 8, 76 and differ only in the last byte.
     */
    public final static byte[] AUTOMATIC_CALIBRATION = new byte[] { 8, 76, 65 };
    public final static byte[] LABEL_MODE = new byte[] { 8, 76, 76 };
    public final static byte[] RECEIPT_MODE = new byte[] { 8, 76, 82 };

    /**
     * In these GS ( E functions the count after 69 covers the function byte and everything after
     * it. FUNCTION1 (3) and FUNCTION2 (4) are complete, FUNCTION3 (10) needs nine more bytes, and
     * FUNCTION4 (2) needs one more.
     */
    public final static byte[] MEMORY_SWITCH_SETTING_FUNCTION1 = new byte[] { 29, 40, 69, 3, 0, 1, 73, 78 };
    public final static byte[] MEMORY_SWITCH_SETTING_FUNCTION2 = new byte[] { 29, 40, 69, 4, 0, 2, 79, 85, 84 };
    public final static byte[] MEMORY_SWITCH_SETTING_FUNCTION3 = new byte[] { 29, 40, 69, 10, 0, 3 };
    public final static byte PRINT_SPEED_DENSITY = 1;

    /**
     * Each nine-byte array below begins with 2 or 12, the values of the two SELECT_ constants,
     * followed by eight bytes that are each 48 or 49. Nine bytes is exactly what FUNCTION3's count
     * of 10 leaves after its function byte.
     */
    public final static byte SELECT_SINGLE_BYTE_FONT = 2;
    public final static byte SELECT_DOUBLE_BYTE_FONT = 12;
    public final static byte[] DOUBLE_BYTE_FONT = new byte[] { 2, 48, 48, 48, 48, 48, 48, 48, 49 };
    public final static byte[] KS5601 = new byte[] { 12, 48, 48, 48, 48, 48, 48, 48, 49 };
    public final static byte[] BIG5_GB2312 = new byte[] { 12, 48, 48, 48, 48, 48, 48, 49, 48 };
    public final static byte[] SHIFT_JIS = new byte[] { 12, 48, 48, 48, 48, 48, 48, 49, 49 };
    public final static byte[] SINGLE_BYTE_FONT = new byte[] { 12, 48, 48, 48, 48, 48, 48, 48, 48 };

    public final static byte[] CODE_PAGE_437_USA = new byte[] { 2, 48, 48, 48, 48, 48, 48, 48, 48 };
    public final static byte[] CODE_PAGE_KATAKANA = new byte[] { 2, 48, 48, 48, 48, 49, 48, 48, 48 };
    public final static byte[] CODE_PAGE_850_MULTILINGUAL = new byte[] { 2, 48, 48, 48, 49, 48, 48, 48, 48 };
    public final static byte[] CODE_PAGE_860_PORTUGUESE = new byte[] { 2, 48, 48, 48, 49, 49, 48, 48, 48 };
    public final static byte[] CODE_PAGE_863_CCANADIAN_FRENCH = new byte[] { 2, 48, 48, 49, 48, 48, 48, 48, 48 };
    public final static byte[] CODE_PAGE_865_NORDIC = new byte[] { 2, 48, 48, 49, 48, 49, 48, 48, 48 };
    public final static byte[] CODE_PAGE_1252_LATIN1 = new byte[] { 2, 48, 48, 49, 49, 48, 48, 48, 48 };
    public final static byte[] CODE_PAGE_866_CYRILLIC2 = new byte[] { 2, 48, 48, 49, 49, 49, 48, 48, 48 };
    public final static byte[] CODE_PAGE_852_LATIN2 = new byte[] { 2, 48, 49, 48, 48, 48, 48, 48, 48 };
    public final static byte[] CODE_PAGE_858_EURO = new byte[] { 2, 48, 49, 48, 48, 49, 48, 48, 48 };
    public final static byte[] CODE_PAGE_862_HEBREW_DOS_CODE = new byte[] { 2, 48, 49, 48, 49, 48, 48, 48, 48 };
    public final static byte[] CODE_PAGE_864_ARABIC = new byte[] { 2, 48, 49, 48, 49, 49, 48, 48, 48 };
    public final static byte[] CODE_PAGE_THAI42 = new byte[] { 2, 48, 49, 49, 48, 48, 48, 48, 48 };
    public final static byte[] CODE_PAGE_1253_GREEK = new byte[] { 2, 48, 49, 49, 48, 49, 48, 48, 48 };
    public final static byte[] CODE_PAGE_1254_TURKISH = new byte[] { 2, 48, 49, 49, 49, 48, 48, 48, 48 };
    public final static byte[] CODE_PAGE_1257_BALTIC = new byte[] { 2, 48, 49, 49, 49, 49, 48, 48, 48 };
    public final static byte[] CODE_PAGE_FARSI = new byte[] { 2, 49, 48, 48, 48, 48, 48, 48, 48 };
    public final static byte[] CODE_PAGE_1251_CYRILLIC = new byte[] { 2, 49, 48, 48, 48, 49, 48, 48, 48 };
    public final static byte[] CODE_PAGE_737_GREEK = new byte[] { 2, 49, 48, 48, 49, 48, 48, 48, 48 };
    public final static byte[] CODE_PAGE_775_BALTIC = new byte[] { 2, 49, 48, 48, 49, 49, 48, 48, 48 };
    public final static byte[] CODE_PAGE_THAI14 = new byte[] { 2, 49, 48, 49, 48, 48, 48, 48, 48 };
    public final static byte[] CODE_PAGE_HEBREW_OLD_CODE = new byte[] { 2, 49, 48, 49, 48, 49, 48, 48, 48 };
    public final static byte[] CODE_PAGE_1255_HEBREW_NEW_CODE = new byte[] { 2, 49, 48, 49, 49, 48, 48, 48, 48 };
    public final static byte[] CODE_PAGE_THAI11 = new byte[] { 2, 49, 48, 49, 49, 49, 48, 48, 48 };
    public final static byte[] CODE_PAGE_THAI18 = new byte[] { 2, 49, 49, 48, 48, 48, 48, 48, 48 };
    public final static byte[] CODE_PAGE_855_CYRILLIC = new byte[] { 2, 49, 49, 48, 48, 49, 48, 48, 48 };
    public final static byte[] CODE_PAGE_857_TURKISH = new byte[] { 2, 49, 49, 48, 49, 48, 48, 48, 48 };
    public final static byte[] CODE_PAGE_928_GREEK = new byte[] { 2, 49, 49, 48, 49, 49, 48, 48, 48 };
    public final static byte[] CODE_PAGE_THAI16 = new byte[] { 2, 49, 49, 49, 48, 48, 48, 48, 48 };
    public final static byte[] CODE_PAGE_1256_ARB = new byte[] { 2, 49, 49, 49, 48, 49, 48, 48, 48 };
    public final static byte[] CODE_PAGE_1258_VIETNAM = new byte[] { 2, 49, 49, 49, 49, 48, 48, 48, 48 };
    public final static byte[] CODE_PAGE_KHMER_CAMBODIA = new byte[] { 2, 49, 49, 49, 49, 49, 48, 48, 48 };
    public final static byte[] CODE_PAGE_1250_CZECH = new byte[] { 2, 48, 48, 49, 48, 48, 49, 48, 48 };

    public final static byte[] MEMORY_SWITCH_SETTING_FUNCTION4 = new byte[] { 0x1d, 40, 69, 2, 0, 4 };

    public final static byte[] ENABLE_PRINTER = new byte[] { 0x1b, 61, 1 };
    public final static byte[] DISABLE_PRINTER = new byte[] { 0x1b, 61, 2 };

    /**
     * In these GS ( L functions the count after 76 covers 48, the function byte and any appended
     * bytes. REMAINING_CAPACITY (2), KEY_CODE_LIST (4) and ALL_REMOVAL (5) are complete, while
     * NV_IMAGE_REMOVAL (4) needs the two key-code bytes appended.
     */
    public final static byte[] NV_IMAGE_REMAINING_CAPACITY = new byte[] { 0x1d, 40, 76, 2, 0, 48, 51 };
    public final static byte NV_IMAGE_KEY_CODE_LIST_ACK = 6;
    public final static byte[] NV_IMAGE_KEY_CODE_LIST = new byte[] { 0x1d, 40, 76, 4, 0, 48, 64, 75, 67 };
    public final static byte[] NV_IMAGE_ALL_REMOVAL = new byte[] { 0x1d, 40, 76, 5, 0, 48, 65, 67, 76, 82 };
    public final static byte[] NV_IMAGE_REMOVAL = new byte[] { 0x1d, 40, 76, 4, 0, 48, 66 };
    /**
     * Count 6 covers 48, 69, the two key-code bytes the caller appends and the two bytes of
     * NV_IMAGE_PRINT_FOOTER. The full send is these seven bytes, the two key bytes, then the
     * footer.
     */
    public final static byte[] NV_IMAGE_PRINT = new byte[] { 0x1d, 40, 76, 6, 0, 48, 69 };
    public final static byte[] NV_IMAGE_PRINT_FOOTER = new byte[] { 1, 1 };
    public final static byte NV_IMAGE_DEFINITION_COLORS_NUMBER = 1;
    public final static byte NV_IMAGE_DEFINITION_COLOR1 = 49;
    /**
     * Holds only GS ( L because its count depends on the image. The caller computes it from the
     * lengths of NV_IMAGE_DEFINITION_FUNCTION, key, colour bytes and image data, and writes it as
     * low and high byte before them.
     */
    public final static byte[] NV_IMAGE_DEFINITION = new byte[] { 0x1d, 40, 76 };
    public final static byte[] NV_IMAGE_DEFINITION_FUNCTION = new byte[] { 48, 67, 48 };
    public final static byte[] DISABLE_POWER_SAVING_TIME = new byte[] { 8, 94, 80, 48, 0, 0 };
    public final static byte[] ENABLE_POWER_SAVING_TIME = new byte[] { 8, 94, 80, 48, 1 };
    public final static byte[] GET_POWER_SAVING_TIME_STATUS = new byte[] { 8, 94, 80, 49 };
    /**
     * These vendor memory switches follow the same count layout as GS ( E. FUNCTION1 and FUNCTION2
     * carry count 1 for their single function byte, FUNCTION4_2 and FUNCTION4_8 carry count 2 for
     * two bytes, and FUNCTION3 carries count 17, so 16 bytes follow its function byte.
     */
    public final static byte[] BS_MEMORY_SWITCH_SETTING_FUNCTION1 = new byte[] { 8, 94, 69, 1, 0, 1 };
    public final static byte[] BS_MEMORY_SWITCH_SETTING_FUNCTION2 = new byte[] { 8, 94, 69, 1, 0, 2 };
    public final static byte[] BS_MEMORY_SWITCH_SETTING_FUNCTION3 = new byte[] { 8, 94, 69, 17, 0, 3 };
    public final static byte[] BS_MEMORY_SWITCH_SETTING_FUNCTION4_2 = new byte[] { 8, 94, 69, 2, 0, 4, 2 };
    public final static byte[] BS_MEMORY_SWITCH_SETTING_FUNCTION4_8 = new byte[] { 8, 94, 69, 2, 0, 4, 8 };

    public final static byte[] PRINT_COLOR_BLACK = new byte[] { 27, 114, 48 };
    public final static byte[] PRINT_COLOR_RED = new byte[] { 27, 114, 49 };

    /**
     * DRAWER_CONNECTOR_PIN2 and PIN5 equal REALTIME_KICKOUT_DRAWER1 and 2 without the final byte.
     * The two pairs differ only in the fourth byte, 0 or 1, and the real-time DLE DC4 form is
     * acted on at once, even with other data still queued.
     */
    public final static byte[] DRAWER_CONNECTOR_PIN2 = new byte[] { 16, 20, 1, 0 };
    public final static byte[] DRAWER_CONNECTOR_PIN5 = new byte[] { 16, 20, 1, 1 };

    public final static byte[] REALTIME_KICKOUT_DRAWER1 = new byte[] { 16, 20, 1, 0, 1 };
    public final static byte[] REALTIME_KICKOUT_DRAWER2 = new byte[] { 16, 20, 1, 1, 1 };

    /**
     * ESC p with the connector, 0 or 1, as third byte and two pulse-timing bytes after it. Unlike
     * the real-time form, it runs in order with the rest of the data.
     */
    public final static byte[] KICKOUT_DRAWER1 = new byte[] { 0x1b, 0x70, 0, 48, 48 };
    public final static byte[] KICKOUT_DRAWER2 = new byte[] { 0x1b, 0x70, 1, 48, 48 };

    /**
     * FS p prints stored image number 1, and the four arrays differ only in the scale byte 0x30 to
     * 0x33. FS_DEFINE_NV_IMAGE starts FS q for one image, which replaces all images already
     * stored.
     */
    public final static byte[] FS_PRINT_NV_IMAGE_NORMAL = new byte[] { 0x1c, 0x70, 1, 0x30 };
    public final static byte[] FS_PRINT_NV_IMAGE_DOUBLE_WIDTH = new byte[] { 0x1c, 0x70, 1, 0x31 };
    public final static byte[] FS_PRINT_NV_IMAGE_DOUBLE_HEIGHT = new byte[] { 0x1c, 0x70, 1, 0x32 };
    public final static byte[] FS_PRINT_NV_IMAGE_QUADRUPLE = new byte[] { 0x1c, 0x70, 1, 0x33 };
    public final static byte[] FS_DEFINE_NV_IMAGE = new byte[] { 0x1c, 0x71, 1 };
    public final static byte[] BPP_100_FIRMWARE_DOWNLOAD_OLD = new byte[] { 8, 35, 109, 116, 109, 115 };
    public final static byte[] BPP_100_FIRMWARE_DOWNLOAD_NEW = new byte[] { 8, 35, 109, 80, 79, 83, 48, 48, 0x32 };
    public final static byte[] PRINT_LINE = new byte[] { 0x1c, 68, 76, 73, 78, 69 };
    public final static byte[] PRINT_BOX = new byte[] { 0x1c, 68, 66, 79, 88 };

    // SmartCard
    public final static byte[] SMART_CARD_POWER_DOWN = new byte[] { 31, 83, 17 };
    /**
     * Smart-card commands share the lead 31, 83 and differ in the third byte. SET_APDU_MODE and
     * SET_TPDU_MODE differ only in the fourth byte (0 or 1), as do the three SELECT_ arrays (48,
     * 49, 50).
     */
    public final static byte[] SMART_CARD_POWER_UP = new byte[] { 31, 83, 18 };
    public final static byte[] SMART_CARD_EXCHANGE_APDU = new byte[] { 31, 83, 21 };
    public final static byte[] SMART_CARD_SET_APDU_MODE = new byte[] { 31, 83, 22, 0 };
    public final static byte[] SMART_CARD_SET_TPDU_MODE = new byte[] { 31, 83, 22, 1 };
    public final static byte[] SMART_CARD_STATUS = new byte[] { 31, 83, 23 };
    public final static byte[] SMART_CARD_SELECT_SMART_CARD = new byte[] { 31, 83, 32, 48 };
    public final static byte[] SMART_CARD_SELECT_SAM1 = new byte[] { 31, 83, 32, 49 };
    public final static byte[] SMART_CARD_SELECT_SAM2 = new byte[] { 31, 83, 32, 50 };
    /**
     * As Java bytes, -128 and -1 stand for 0x80 and 0xFF. A reply read as an int from an
     * InputStream (0 to 255) must be compared as value & 0xFF or cast to byte first, since 128 !=
     * -128.
     */
    public final static byte SMART_CARD_RESPONSE_HEADER1 = 2;
    public final static byte SMART_CARD_RESPONSE_HEADER2 = -128;
    public final static byte SMART_CARD_RESPONSE_FOOTER = -1;

    // WP command
    public final static byte[] WP_PAGE_MODE_ON = new byte[] { 27, 0x2 };
    public final static byte[] WP_PAGE_MODE_OFF = new byte[] { 27, 0x3 };
    /**
     * Same two bytes as PRINT_MODE, since 0x21 is 33.
     */
    public final static byte[] WP_LINE_SPACE = new byte[] { 27, 0x21 };
    /**
     * Prefix for back-feed. PaperBackFeed100Dots, 31Dots and 72Dots are this prefix with the count
     * byte already appended, matching their names.
     */
    public final static byte[] PAPER_BACK_FEED = new byte[] { 27, 0x4b };
    /**
     * Same bytes as ABSOLUTE_POSITION, so the caller appends nL and nH.
     */
    public final static byte[] SET_DOT_POSITION = new byte[] { 27, 0x24 };
    /**
     * GS ( k QR function with count 3: 49, 118 and one appended version byte.
     */
    public final static byte[] SelectQrCodeVersion = new byte[] { 0x1d, 0x28, 0x6b, 3, 0, 49, 118 };
    public final static byte[] PaperBackFeed100Dots = new byte[] { 27, 0x4b, 100 };
    public final static byte[] PaperBackFeed31Dots = new byte[] { 27, 0x4b, 31 };
    public final static byte[] PaperBackFeed72Dots = new byte[] { 27, 0x4b, 72 };
    /**
     * 0xd0 needs the (byte) cast because 208 exceeds 127. It is stored as -48 but sent as 208, so
     * the position is 208 + 0 * 256 = 208 dots.
     */
    public final static byte[] SetPosition208Dots = new byte[] { 0x1b, 0x24, (byte) 0xd0, 0 };

    /**
     * Shares the 29, 105 lead with the GET_ requests above.
     */
    public final static byte[] TIMEOUT_TEST = new byte[] { 29, 0x69, 90 };
    // USB
    public final static byte[] USB_DISCONNECT = new byte[] { 31, 70, 82, 31, 70, 59 };
}
