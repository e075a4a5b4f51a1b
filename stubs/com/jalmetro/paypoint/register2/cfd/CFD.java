// Stand-in for com.jalmetro.paypoint.register2.cfd.CFD (the customer display) of the renamed Elo PayPoint peripheral SDK
// (closed, not served by any registry). No display is driven: it keeps its two lines and its backlight as shown.
package com.jalmetro.paypoint.register2.cfd;

import android.content.Context;

public class CFD {
    private String line1 = "";
    private String line2 = "";
    private boolean backlight;

    public CFD(Context context) {
    }

    public void setBacklight(boolean on) {
        backlight = on;
    }

    public void clearDisplay() {
        line1 = "";
        line2 = "";
    }

    public void setLine1(String text) {
        line1 = text;
    }

    public void setLine2(String text) {
        line2 = text;
    }

    /** Shifts both lines one place: 0 to the left, otherwise to the right. */
    public void shiftDisplay(int direction) {
        line1 = shift(line1, direction);
        line2 = shift(line2, direction);
    }

    private static String shift(String line, int direction) {
        if (line.isEmpty()) {
            return line;
        }
        return direction == 0 ? line.substring(1) + line.charAt(0) : line.charAt(line.length() - 1) + line.substring(0, line.length() - 1);
    }
}
