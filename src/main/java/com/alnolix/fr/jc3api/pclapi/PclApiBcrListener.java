package com.alnolix.fr.jc3api.pclapi;

/**
 * Listener of barcode events.
 */
public interface PclApiBcrListener {

    /**
     * Called when BCR barcode is open and reception is effective
     */
    void onBarCodeReceived(byte[] buffer, int length, String info);

    /**
     * Called when BCR barcode is close
     */
    void onBarCodeClosed();
}
