// Stand-in for com.jalmetro.paypoint.register2.barcodereader.BarcodeReader of the renamed Elo PayPoint peripheral SDK (closed, not served by any registry).
// It keeps the laser state; codes read in keyboard mode reach the app as key input, not through this class.
package com.jalmetro.paypoint.register2.barcodereader;

import android.content.Context;

public class BarcodeReader {
    private boolean on;

    public BarcodeReader(Context context) {
    }

    public synchronized void turnOnLaser() {
        on = true;
    }

    public synchronized void turnOffLaser() {
        on = false;
    }

    public synchronized boolean isBcrOn() {
        return on;
    }
}
