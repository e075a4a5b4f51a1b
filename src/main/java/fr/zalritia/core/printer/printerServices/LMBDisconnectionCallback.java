/*
 * Callback contract for disconnection results; the no-argument form forwards a new message-less
 * Exception.
 */
package fr.zalritia.core.printer.printerServices;

public interface LMBDisconnectionCallback {

    void onDisconnected(Exception e);
    default void onDisconnected(){
        this.onDisconnected(new Exception());
    }
    void onDiconnectionFailed();

}
