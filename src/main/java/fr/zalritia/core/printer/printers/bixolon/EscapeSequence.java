package fr.zalritia.core.printer.printers.bixolon;

/**
 * Maps command numbers to escape strings for the printer's "ESC |" command syntax.
 */
public final class EscapeSequence{
    // Escape character(1bh or 27 : CTRL+[ Caractère d'échapement utilisé dans les codes spéciaux).
    public static String ESCAPE_CHARACTERS = new String(new byte[] { (byte) 0x1b, (byte) 0x7c });

    private static final int kGS_Escape_MoveVerticalUnitAbosolute = 0; // ESC | N (Move 1/8 inch unit)
    private static final int kGS_Escape_MoveHorizontalUnitY = 1; // ESC | aM (Horizontal Unit)
    private static final int kGS_Escape_MoveHorizontalUnitX = 2; // ESC | bM (Horizontal Unit)
    private static final int kGS_Escape_MoveHorizontalUnitZ = 3; // ESC | cM (Horizontal Unit)
    private static final int kGS_Escape_PrintAlign_L = 4; // ESC | lA (Left-Align Printing)
    private static final int kGS_Escape_PrintAlign_C = 5; // ESC | cA (Center Printing)
    private static final int kGS_Escape_PrintAlign_R = 6; // ESC | rA (Right-Align Printing)
    private static final int kGS_Escape_PrintBold = 7; // ESC | bC (Bold Printing)
    private static final int kGS_Escape_PrintBoldCancel = 8; // ESC | !bC (Bold Cancel)
    private static final int kGS_Escape_PrintUnderline = 9; // ESC | uC (Underline Printing)
    private static final int kGS_Escape_PrintUnderlineCancel = 10; // ESC | !uC (Underline Cancel)
    private static final int kGS_Escape_PrintAntiWhiteColor = 11; // ESC | rvC (Anti White Color)
    private static final int kGS_Escape_PrintAntiWhiteColorCancel = 12; // ESC | !rvC (Anti White Color Cancel)
    private static final int kGS_Escape_PrintHVincrease1 = 13; // ESC | 1C (Horizontal and Vertical increase level 1)
    private static final int kGS_Escape_PrintHVincrease2 = 14; // ESC | 2C (Horizontal and Vertical increase level 2)
    private static final int kGS_Escape_PrintHVincrease3 = 15; // ESC | 3C (Horizontal and Vertical increase level 3)
    private static final int kGS_Escape_PrintHVincrease4 = 16; // ESC | 4C (Horizontal and Vertical increase level 4)
    private static final int kGS_Escape_PrintHincreaseLevel_1 = 17; // ESC | 1hC (Horizontal increase level 1)
    private static final int kGS_Escape_PrintHincreaseLevel_2 = 18; // ESC | 2hC (Horizontal increase level 2)
    private static final int kGS_Escape_PrintHincreaseLevel_3 = 19; // ESC | 3hC (Horizontal increase level 3)
    private static final int kGS_Escape_PrintHincreaseLevel_4 = 20; // ESC | 4hC (Horizontal increase level 4)
    private static final int kGS_Escape_PrintHincreaseLevel_5 = 21; // ESC | 5hC (Horizontal increase level 5)
    private static final int kGS_Escape_PrintHincreaseLevel_6 = 22; // ESC | 6hC (Horizontal increase level 6)
    private static final int kGS_Escape_PrintHincreaseLevel_7 = 23; // ESC | 7hC (Horizontal increase level 7)
    private static final int kGS_Escape_PrintHincreaseLevel_8 = 24; // ESC | 8hC (Horizontal increase level 8)
    private static final int kGS_Escape_PrintVincreaseLevel_1 = 25; // ESC | 1vC (Vertical increase level 1)
    private static final int kGS_Escape_PrintVincreaseLevel_2 = 26; // ESC | 2vC (Vertical increase level 2)
    private static final int kGS_Escape_PrintVincreaseLevel_3 = 27; // ESC | 3vC (Vertical increase level 3)
    private static final int kGS_Escape_PrintVincreaseLevel_4 = 28; // ESC | 4vC (Vertical increase level 4)
    private static final int kGS_Escape_PrintVincreaseLevel_5 = 29; // ESC | 5vC (Vertical increase level 5)
    private static final int kGS_Escape_PrintVincreaseLevel_6 = 30; // ESC | 6vC (Vertical increase level 6)
    private static final int kGS_Escape_PrintVincreaseLevel_7 = 31; // ESC | 7vC (Vertical increase level 7)
    private static final int kGS_Escape_PrintVincreaseLevel_8 = 32; // ESC | 8vC (Vertical increase level 8)

    /**
     * Returns the prefix followed by the command letters, e.g. 7 gives ESC | "bC"; the constants
     * being private, callers pass the plain number.
     */
    public static String getString(int command){
        switch(command){
            case kGS_Escape_MoveVerticalUnitAbosolute:
                // Vertical move in 1/8 inch units; the count is not part of the string and must be
                // handled by the caller.
                return ESCAPE_CHARACTERS + "N";

            case kGS_Escape_MoveHorizontalUnitY:
                return ESCAPE_CHARACTERS + "aM";

            case kGS_Escape_MoveHorizontalUnitX:
                return ESCAPE_CHARACTERS + "bM";

            case kGS_Escape_MoveHorizontalUnitZ:
                return ESCAPE_CHARACTERS + "cM";

            case kGS_Escape_PrintAlign_L:
                return ESCAPE_CHARACTERS + "lA";

            case kGS_Escape_PrintAlign_C:
                return ESCAPE_CHARACTERS + "cA";

            case kGS_Escape_PrintAlign_R:
                return ESCAPE_CHARACTERS + "rA";

            case kGS_Escape_PrintBold:
                return ESCAPE_CHARACTERS + "bC";

            case kGS_Escape_PrintBoldCancel:
                return ESCAPE_CHARACTERS + "!bC";

            case kGS_Escape_PrintUnderline:
                return ESCAPE_CHARACTERS + "uC";

            case kGS_Escape_PrintUnderlineCancel:
                return ESCAPE_CHARACTERS + "!uC";

            case kGS_Escape_PrintAntiWhiteColor:
                return ESCAPE_CHARACTERS + "rvC";

            case kGS_Escape_PrintAntiWhiteColorCancel:
                return ESCAPE_CHARACTERS + "!rvC";

            case kGS_Escape_PrintHVincrease1:
                // Levels 1C to 4C enlarge both directions; the h and v forms below scale a single
                // direction, levels 1 to 8.
                return ESCAPE_CHARACTERS + "1C";

            case kGS_Escape_PrintHVincrease2:
                return ESCAPE_CHARACTERS + "2C";

            case kGS_Escape_PrintHVincrease3:
                return ESCAPE_CHARACTERS + "3C";

            case kGS_Escape_PrintHVincrease4:
                return ESCAPE_CHARACTERS + "4C";

            case kGS_Escape_PrintHincreaseLevel_1:
                return ESCAPE_CHARACTERS + "1hC";

            case kGS_Escape_PrintHincreaseLevel_2:
                return ESCAPE_CHARACTERS + "2hC";

            case kGS_Escape_PrintHincreaseLevel_3:
                return ESCAPE_CHARACTERS + "3hC";

            case kGS_Escape_PrintHincreaseLevel_4:
                return ESCAPE_CHARACTERS + "4hC";

            case kGS_Escape_PrintHincreaseLevel_5:
                return ESCAPE_CHARACTERS + "5hC";

            case kGS_Escape_PrintHincreaseLevel_6:
                return ESCAPE_CHARACTERS + "6hC";

            case kGS_Escape_PrintHincreaseLevel_7:
                return ESCAPE_CHARACTERS + "7hC";

            case kGS_Escape_PrintHincreaseLevel_8:
                return ESCAPE_CHARACTERS + "8hC";

            case kGS_Escape_PrintVincreaseLevel_1:
                return ESCAPE_CHARACTERS + "1vC";

            case kGS_Escape_PrintVincreaseLevel_2:
                return ESCAPE_CHARACTERS + "2vC";

            case kGS_Escape_PrintVincreaseLevel_3:
                return ESCAPE_CHARACTERS + "3vC";

            case kGS_Escape_PrintVincreaseLevel_4:
                return ESCAPE_CHARACTERS + "4vC";

            case kGS_Escape_PrintVincreaseLevel_5:
                return ESCAPE_CHARACTERS + "5vC";

            case kGS_Escape_PrintVincreaseLevel_6:
                return ESCAPE_CHARACTERS + "6vC";

            case kGS_Escape_PrintVincreaseLevel_7:
                return ESCAPE_CHARACTERS + "7vC";

            case kGS_Escape_PrintVincreaseLevel_8:
                return ESCAPE_CHARACTERS + "8vC";

        }

        // Any number outside 0..32 gives an empty string, so an unknown command prints nothing
        // rather than failing.
        return "";
    }
}
