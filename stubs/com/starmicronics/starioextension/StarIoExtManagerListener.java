// Stand-in for com.starmicronics.starioextension.StarIoExtManagerListener of Star Micronics' StarIO Extension SDK (closed, not served by any registry).
package com.starmicronics.starioextension;

public abstract class StarIoExtManagerListener {
    public void onBarcodeDataReceive(byte[] data) {
    }
}
