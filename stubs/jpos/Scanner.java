// Stand-in for jpos.Scanner of HP's closed JavaPOS for Android. No scanner is attached: scans are
// handed in with inputScan (what the device would read); while the data events are enabled each
// one becomes the scan data and is told to the data listeners.
package jpos;

import jpos.events.DataEvent;

public class Scanner extends BaseJposControl {

    private boolean dataEventEnabled = false;
    private byte[] scanData = new byte[0];
    private int dataCount = 0;

    public boolean getDataEventEnabled() throws JposException {
        checkOpen();
        return dataEventEnabled;
    }

    public void setDataEventEnabled(boolean dataEventEnabled) throws JposException {
        checkOpen();
        this.dataEventEnabled = dataEventEnabled;
    }

    public byte[] getScanData() throws JposException {
        checkOpen();
        return scanData.clone();
    }

    public int getDataCount() throws JposException {
        checkOpen();
        return dataCount;
    }

    public void clearInput() throws JposException {
        checkClaimed();
        scanData = new byte[0];
        dataCount = 0;
    }

    /** A scan read by the device: delivered when the scanner is enabled and its data events on. */
    public void inputScan(byte[] data) {
        if (!bDeviceEnabled || data == null) {
            return;
        }
        scanData = data.clone();
        dataCount++;
        if (dataEventEnabled) {
            fireDataEvent(new DataEvent(this, 0));
        }
    }
}
