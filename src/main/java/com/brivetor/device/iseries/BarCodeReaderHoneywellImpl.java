/*
 * Reuses the PayPoint 2.0 USB barcode reader as is, except that it reports its model name as
 * Honeywell.
 */
package com.brivetor.device.iseries;

import android.content.Context;

import com.brivetor.device.paypoint2_0.BarCodeReaderImpl;

public class BarCodeReaderHoneywellImpl extends BarCodeReaderImpl
{
    public BarCodeReaderHoneywellImpl(Context context)
    {
        super(context);
    }

    @Override
    public String getModelName()
    {
        return "Honeywell";
    }
}
