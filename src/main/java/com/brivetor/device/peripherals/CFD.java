package com.brivetor.device.peripherals;

import com.brivetor.device.enums.ShiftDirection;

/**
 * Customer facing display of an Elo platform; lines are numbered from 1.
 */
public interface CFD {

    void setEnabled(boolean enabled);

    void setBacklight(boolean on);

    void clear();

    void setLine(int line, String text);

    void shift(ShiftDirection shiftDirection);

    int getLineCount();
}
