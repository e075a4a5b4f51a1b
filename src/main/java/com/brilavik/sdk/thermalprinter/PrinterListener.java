package com.brilavik.sdk.thermalprinter;

import java.util.EventListener;

/**
 * Receives the end of a printer search (Bluetooth or network).
 */
public interface PrinterListener extends EventListener {

    /**
     * Called once when the search finishes or is cancelled.
     *
     * @param printerEvent the event
     */
    void finishEvent(PrinterEvent printerEvent);
}
