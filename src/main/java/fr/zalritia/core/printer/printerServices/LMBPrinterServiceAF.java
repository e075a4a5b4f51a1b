/*
 * Base class that keeps a service's connection state in three flags and routes results to the
 * stored callbacks. connectService records the callback and then reports an existing connection,
 * leaves a running attempt alone, or marks the service connecting and calls tryConnect. The
 * subclass reports the outcome through onConnected, onConnectionFailed or onDisconnected, which
 * update the flags before calling back.
 */
package fr.zalritia.core.printer.printerServices;

import fr.zalritia.core.printer.printers.LMBAbstractPrinter;

public abstract class LMBPrinterServiceAF<T extends LMBAbstractPrinter> implements LMBPrinterService<T>{

    private static final String strErrorMultiCallbackPrinterService =
            "==================================================\n" +
            "|| ATTENTION, RAJOUT DE CALLBACK SUR LE SERVICE ||\n" +
            "==================================================\n";

    private LMBConnectionCallback callbackConnection;
    private LMBDisconnectionCallback callbackDiconnection;

    /**
     * The states are connected, connecting (with disconnected still true until success) and
     * disconnected; only connectService and the three methods below change them.
     */
    private boolean connected = false;
    private boolean connecting = false;
    private boolean disconnected = true;

    @Override
    public final boolean isServiceConnected() {
        return connected;
    }

    @Override
    public final boolean isServiceConnecting() {
        return connecting;
    }

    @Override
    public final boolean isServiceDisconnected() {
        return disconnected;
    }

    @Override
    public final void connectService(T printer, LMBConnectionCallback callback) {
        // The callback is replaced even when an attempt is already running, so only the latest
        // caller hears that attempt's result.
        this.callbackConnection = callback;
        // Because connected is already true, onConnected answers with onAlreadyConnected rather
        // than onConnected.
        if(isServiceConnected()){
            onConnected();
        }else{
            if(isServiceConnecting()) {
               return;
            }
            connected = false;
            connecting = true;
            disconnected = true;

            tryConnect(printer);
        }
    }

    protected abstract void tryConnect(T printer);

    /**
     * Calling this twice sends onConnected the first time and onAlreadyConnected after that.
     */
    protected final void onConnected(){
        if(connected){
            if(callbackConnection != null){
                callbackConnection.onAlreadyConnected();
            }
        }else {
            connected = true;
            connecting = false;
            disconnected = false;

            if (callbackConnection != null) {
                callbackConnection.onConnected();
            }
        }
    }

    protected final void onConnectionFailed(){
        connected = false;
        connecting = false;
        disconnected = true;

        if(callbackConnection != null){
            callbackConnection.onDisconnected();
        }
    }

    protected final void onDisconnected(){
        connected = false;
        connecting = false;
        disconnected = true;

        if(callbackDiconnection != null){
            callbackDiconnection.onDisconnected();
        }
        // The disconnection callback is dropped after use, so each one set fires at most once.
        this.callbackDiconnection = null;
    }

    @Override
    public void openDrawer(T printer, LMBPrintingCallback callback){
        callback.onDone();
    }
}
