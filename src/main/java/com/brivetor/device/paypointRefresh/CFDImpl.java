/*
 * Forwards customer-display calls from the CFD interface to the platform display object built in
 * the constructor; only the backlight, clear, line-text and shift calls reach the device.
 */
package com.brivetor.device.paypointRefresh;

import android.content.Context;

import com.brivetor.device.enums.ShiftDirection;
import com.brivetor.device.peripherals.CFD;

public class CFDImpl implements CFD {

    private com.jalmetro.paypoint.register2.cfd.CFD cfd;

    public CFDImpl(Context context) {
        cfd = new com.jalmetro.paypoint.register2.cfd.CFD(context);


    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public void setBacklight(boolean on) {
            cfd.setBacklight(on);
    }

    @Override
    public void clear() {
        cfd.clearDisplay();
    }

    @Override
    public void setLine(int line, String text) {
        if (line == 1) {

            cfd.setLine1(text);
        } else if (line == 2) {
            cfd.setLine2(text);
        }
    }

    @Override
    public void shift(ShiftDirection shiftDirection) {

        // The enum's ordinal is passed as the direction, so reordering the ShiftDirection
        // constants changes what the device receives.
        cfd.shiftDisplay(shiftDirection.ordinal());
    }

    @Override
    public int getLineCount() {
        return 2;
    }

}
