/*
 * Adapts the PayPoint Refresh barcode reader for Numa: status is always reported as UNKNOWN,
 * enable and disable requests are ignored, and the model name reads Numa.
 */
package com.brivetor.device.iseries;

import android.content.Context;

import com.brivetor.device.enums.Status;
import com.brivetor.device.paypointRefresh.BarCodeReaderImpl;

public class BarCodeReaderNumaImpl extends BarCodeReaderImpl
{
    public BarCodeReaderNumaImpl(Context context)
    {
        super(context);
    }

    @Override
    public Status getStatus()
    {
        return Status.UNKNOWN;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // do nothing for Numa
    }

    @Override
    public String getModelName()
    {
        return "Numa";
    }
}
