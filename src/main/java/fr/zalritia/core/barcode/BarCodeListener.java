package fr.zalritia.core.barcode;

/**
 * Receives the codes read by a scanner (hardware, keyboard wedge, printer or camera).
 */
public interface BarCodeListener {

    void onBarCodeScanned(String barCode);
}
