/*
 * Callback contract for a connection attempt; the no-argument disconnection form forwards a new
 * message-less Exception.
 */
package fr.zalritia.core.printer.printerServices;

public interface LMBConnectionCallback {

    void onAlreadyConnected();
    void onConnected();
    void onDisconnected(Exception e);
    default void onDisconnected(){
        this.onDisconnected(new Exception());
    }

}
