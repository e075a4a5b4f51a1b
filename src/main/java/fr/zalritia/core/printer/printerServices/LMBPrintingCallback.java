/*
 * Printing result callback; a timeout is reported as onFailed with "TIME_OUT".
 */
package fr.zalritia.core.printer.printerServices;

public interface LMBPrintingCallback {

    void onDone();
    void onFailed(String error);
    default void onTimedOut(){
        this.onFailed("TIME_OUT");
    }

}
