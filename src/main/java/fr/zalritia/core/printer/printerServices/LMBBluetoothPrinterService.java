/*
 * Drives a Bluetooth receipt printer through the BluetoothService base class and keeps one shared
 * service instance for the selected printer. Callers get the instance with getService, call
 * connectService, and then call sendPrint or openDrawer, which pass byte commands and the printing
 * callback to the inherited write method. Connection events arrive on a static handler bound to
 * the main looper. The listener registered on that handler forwards them to the latest connection
 * callback.
 */
package fr.zalritia.core.printer.printerServices;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.bluetooth.BluetoothService;
import fr.zalritia.core.bluetooth.BluetoothServiceHandler;
import fr.zalritia.core.bluetooth.OnBluetoothConnectedListener;
import fr.zalritia.core.printer.pdl.EscPos;
import fr.zalritia.core.printer.printers.LMBBluetoothPrinter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class LMBBluetoothPrinterService extends BluetoothService implements  LMBPrinterService<LMBBluetoothPrinter>{

    /**
     * The single live instance; it is replaced whenever getService is called with a printer not
     * equal to currentPrinter.
     */
    private static LMBBluetoothPrinterService SERVICE;
    /**
     * Shared by every instance built here, so each new service reports through the same handler,
     * and each setOnConnectionListener call replaces the listener an earlier caller registered.
     */
    private static BluetoothServiceHandler mHandler = new BluetoothServiceHandler(Looper.getMainLooper());
    private static LMBBluetoothPrinter currentPrinter;

    private LMBBluetoothPrinterService(Context context, Handler handler) {
        super(context, handler);
    }

    /**
     * Example: calling with printer A, then A again, returns the same instance; calling then with
     * printer B builds a new one and makes B current, so the instance built for A is no longer
     * returned.
     */
    public static LMBBluetoothPrinterService getService(LMBBluetoothPrinter printer){
        if(SERVICE == null || !printer.equals(currentPrinter)){
            SERVICE = new LMBBluetoothPrinterService(CommonsCore.getContext(), mHandler);
            currentPrinter = printer;
        }
        return SERVICE;
    }

    @Override
    public void connectService(LMBBluetoothPrinter printer, LMBConnectionCallback callback){
        // An existing connection is reported at once without touching the handler; otherwise the
        // callback is registered first so that the result of the attempt reaches it.
        if(isConnected()){
            if(callback != null)
                callback.onConnected();
        }else{
            setOnConnectionListener(callback);
            // While an attempt is already running, only the listener is swapped, and that
            // attempt's outcome goes to this newer callback.
            if(!isConnecting()) {
                this.connect(printer.getBTDevice(), true);
            }
        }
    }

    @Override
    public void disconnectService(LMBBluetoothPrinter printer, LMBDisconnectionCallback callback){ }

    @Override
    public boolean isServiceConnected(){
        return isConnected();
    }

    @Override
    public boolean isServiceConnecting(){
        return isConnecting();
    }

    @Override
    public void sendPrint(LMBBluetoothPrinter printer, LMBPrintingCallback callback){
        // The write is posted to the main looper, so it runs later on the UI thread and this
        // method returns before anything is sent.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                LMBBluetoothPrinterService.this.write(printer.getCommands(), callback);
            }
        });
    }

    @Override
    public void openDrawer(LMBBluetoothPrinter printer, LMBPrintingCallback callback){
        callback.onDone();
        // The payload is the ESC/POS initialise sequence followed by the cash drawer command; if
        // the catch is reached, an empty array is written instead.
        ByteArrayOutputStream buf = new ByteArrayOutputStream();

        byte[] openDrawer = new byte[0];
        try {
            buf.write(EscPos.init().getBytes());
            buf.write(EscPos.openCashier().getBytes());
            openDrawer = buf.toByteArray();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        write(openDrawer, callback);
    }

    private void setOnConnectionListener(final LMBConnectionCallback callback){
        mHandler.setOnBluetoothConnectedListener(new OnBluetoothConnectedListener() {
            @Override
            public void onConnecting(String s) {
                //Rien à gerer
            }

            @Override
            public void onConnected(String name) {
                callback.onConnected();
            }

            @Override
            public void onDisconnected(String name) {
                callback.onDisconnected();
            }

            // A failed attempt is reported the same way as a disconnection, through the
            // no-argument onDisconnected.
            @Override
            public void onConnectionFailed(String name) {
                callback.onDisconnected();
            }
        });
    }
}
