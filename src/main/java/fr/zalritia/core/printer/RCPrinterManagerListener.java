/*
 * Callback interface with a single method for when no printer is active.
 */
package fr.zalritia.core.printer;

public interface RCPrinterManagerListener {
    public void onNoPrinterActive();
}
