/*
 * Wraps the platform cash drawer built from a Context, sending open requests straight to it and
 * reporting the open state as the device reports it.
 */
package com.brivetor.device.paypointRefresh;

import android.content.Context;

import com.brivetor.device.peripherals.CashDrawer;

public class CashDrawerImpl implements CashDrawer{

    private com.jalmetro.paypoint.register2.cd.CashDrawer cd;

    public CashDrawerImpl(Context context) {
        cd = new com.jalmetro.paypoint.register2.cd.CashDrawer(context);
    }

    @Override
    public void open() {
        cd.openCashDrawer();
    }

    @Override
    public boolean isOpen() {
        return cd.isDrawerOpen();
    }

}
