/*
 * Drives a Star receipt printer through the StarIoExtManager base class: connections and
 * disconnections run as async tasks on LMBPrinterUtils.PRINTER_POOL, and their outcome is reported
 * through the LMB callbacks while isConnected and isConnecting are updated. Each print, drawer or
 * display request builds a SendCommandThread that opens its own StarIOPort, writes the bytes
 * inside a checked block and releases the port. That thread and the sendPrint, openDrawer and
 * displayText methods synchronize on the service instance, so sends run one after another. A
 * successful send ends by calling disconnectService. Barcode data arriving from the manager is cut
 * to its first line and passed to the current BarCodeListener.
 */
package fr.zalritia.core.printer.starPrinter;

import android.content.Context;
import android.os.AsyncTask;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;
import com.starmicronics.starioextension.IConnectionCallback;
import com.starmicronics.starioextension.StarIoExtManager;
import com.starmicronics.starioextension.StarIoExtManagerListener;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.printer.printerServices.LMBConnectionCallback;
import fr.zalritia.core.printer.printerServices.LMBDisconnectionCallback;
import fr.zalritia.core.printer.printerServices.LMBPrinterService;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.task.RCAsyncTask;

public class LMBStarPrinterService extends StarIoExtManager implements LMBPrinterService<LMBStarPrinter> {

    /**
     * Connects in the background and acts as its own IConnectionCallback, so the manager's connect
     * result arrives back here to update the shared flags and notify the caller's callback.
     */
    private class StarConnexionAsync extends RCAsyncTask<Void, Void, Void> implements IConnectionCallback {

        private LMBConnectionCallback callback;

        private StarConnexionAsync(LMBConnectionCallback callback) {
            super("StarConnexionAsync");
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log_Dev.printers.d(LMBStarPrinterService.class, "StarConnexionAsync", "doInBackground");
            connect(this);
            return null;
        }

        @Override
        public void onConnected(ConnectResult connectResult) {
            Log_Dev.printers.d(LMBStarPrinterService.class, "StarConnexionAsync", "onConnected : " + connectResult.name());
            // A Failure is reported as a disconnection only when isConnected was still false; if
            // the service was already connected, a Failure result falls into the branch that marks
            // it connected and calls onConnected.
            if (!isConnected && connectResult == ConnectResult.Failure) {
                isConnected = false;
                isConnecting = false;
                if (callback != null) {
                    callback.onDisconnected(new Exception());
                }
            } else {
                isConnected = true;
                isConnecting = false;
                if (callback != null) {
                    callback.onConnected();
                }
            }
        }

        @Override
        public void onDisconnected() {
            Log_Dev.printers.d(LMBStarPrinterService.class, "StarConnexionAsync", "onDisconnected");
            isConnected = false;
            isConnecting = false;
            if (callback != null) {
                callback.onDisconnected(new Exception());
            }
        }
    }

    /**
     * Mirrors StarConnexionAsync for disconnect, but reads the results the other way round: a
     * Failure connect result means the link is down, and any other result means the printer is
     * still connected, so the caller gets onDiconnectionFailed.
     */
    private class StarDisconnexionAsync extends AsyncTask<Void, Void, Void> implements IConnectionCallback {

        private LMBDisconnectionCallback callback;

        private StarDisconnexionAsync(LMBDisconnectionCallback callback) {
            // Cleared as soon as the task is built, so isServiceConnecting reports false before
            // the disconnect has even started.
            isConnecting = false;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log_Dev.printers.d(LMBStarPrinterService.class, "StarDisconnexionAsync", "doInBackground");
            disconnect(this);
            return null;
        }

        @Override
        public void onConnected(ConnectResult connectResult) {
            Log_Dev.printers.d(LMBStarPrinterService.class, "StarDisconnexionAsync", "onConnected : " + connectResult.name());
            if (connectResult == ConnectResult.Failure) {
                isConnected = false;
                isConnecting = false;
                if (callback != null) {
                    callback.onDisconnected(new Exception());
                }
            } else {
                isConnected = true;
                isConnecting = false;
                if (callback != null) {
                    callback.onDiconnectionFailed();
                }
            }
        }

        @Override
        public void onDisconnected() {
            Log_Dev.printers.d(LMBStarPrinterService.class, "StarDisconnexionAsync", "onDisconnected");
            isConnected = false;
            isConnecting = false;
            if (callback != null) {
                callback.onDisconnected(new Exception());
            }
        }
    }

    /**
     * Sends one byte array to the printer over a port it opens and releases itself, independent of
     * the manager's own connection.
     */
    private static class SendCommandThread extends Thread {
        /**
         * Milliseconds, used both for StarIOPort.getPort here and for the manager in the service
         * constructor.
         */
        private static final int TIME_OUT = 10000;
        private byte[] mCommands;
        private String mPortName;
        private String mPortSettings;
        private Context mContext;
        private StarIOPort mPort;
        /**
         * The service instance, shared by every thread of one service, so only one thread at a
         * time can hold a port and write.
         */
        private final Object mLock;
        private LMBPrintingCallback callback;

        private SendCommandThread(Object lock, byte[] commands, LMBStarPrinter printer, LMBPrintingCallback callback) {
            mCommands = commands;
            mPortName = getPortFromType(printer);
            mPortSettings = printer.getPortSettings();
            mContext = CommonsCore.getContext();
            this.callback = callback;
            mLock = lock;

            if (Log_Dev.printers.d()) {
                String logInit = "init :\r\n";
                logInit += "- commands : " + new String(commands) + "\r\n";
                logInit += "- mPortName : " + mPortName + "\r\n";
                logInit += "- mPortSettings : " + mPortSettings;
                Log_Dev.printers.d(LMBStarPrinterService.class, "SendCommandThread", logInit);
            }
        }

        @Override
        public void run() {
            // While a thread holds this lock, any caller entering the service's synchronized
            // blocks waits until the whole write and status check has finished.
            synchronized (mLock) {
                try {
                    // mPort starts null in each new thread, so a port is always opened here, and
                    // it is set back to null after release.
                    if (mPort == null) {
                        if (mPortName != null) {
                            Log_Dev.printers.d(LMBStarPrinterService.class, "SendCommandThread", "Launch connection to " + mPortName);
                            mPort = StarIOPort.getPort(mPortName, mPortSettings, TIME_OUT, mContext);
                        } else {
                            callback.onFailed("mPortName null");
                            return;
                        }
                    }

                    if (mPort != null) {
                        Log_Dev.printers.d(LMBStarPrinterService.class, "SendCommandThread", "mPort.beginCheckedBlock() " + mPortName + " - " + mPortSettings + " - " + mPort);
                        // The status is read before writing so that an offline printer fails
                        // before any bytes are sent.
                        StarPrinterStatus status = mPort.beginCheckedBlock();
                        if (status.offline) {
                            throw new StarIOPortException("A printer is offline");
                        }
                        Log_Dev.printers.d(LMBStarPrinterService.class, "SendCommandThread", "MPort Star : " + mPort.getPortName() + " - " + mPort.getPortSettings());
                        mPort.writePort(mCommands, 0, mCommands.length);
                        mPort.setEndCheckedBlockTimeoutMillis(30000);// Change the timeout time of endCheckedBlock method.
                        // endCheckedBlock waits, for up to 30000 ms, until the printer has
                        // finished the job, then returns the status used for the cover, paper and
                        // offline checks that follow.
                        status = mPort.endCheckedBlock();
                        if (status.coverOpen) {
                            throw new StarIOPortException("Printer cover is open");
                        } else if (status.receiptPaperEmpty) {
                            throw new StarIOPortException("Receipt paper is empty");
                        } else if (status.offline) {
                            throw new StarIOPortException("Printer is offline");
                        }
                        callback.onDone();
                    } else {
                        callback.onFailed("port null");
                    }


                } catch (StarIOPortException e) {
                    // Every StarIOPort failure, including the status checks thrown above, reaches
                    // the caller as onFailed with the exception message.
                    callback.onFailed(e.getMessage());
                }

                // The port is released whether the send succeeded or failed.
                if (mPort != null && mPortName != null) {
                    try {
                        StarIOPort.releasePort(mPort);
                    } catch (StarIOPortException e) {
                        e.printStackTrace();
                    }
                    mPort = null;
                }
            }
        }
    }


    private boolean isConnected = false;
    private LMBStarPrinter currentPrinter;
    private boolean isConnecting = false;
    private BarCodeListener currentListener;
    /**
     * Example: data "1234\r\n5678\n" splits into "1234\r" and "5678"; only the first line is kept,
     * and its trailing "\r" is removed, so the listener receives "1234".
     */
    private StarIoExtManagerListener nativeListener = new StarIoExtManagerListener() {
        @Override
        public void onBarcodeDataReceive(byte[] data) {

            if (data.length > 0) {
                String recvData = new String(data);
                String[] dataArray = recvData.split("\n");
                String value = dataArray[0];
                // Takes the last character of the first line, to test for a carriage return left
                // by a CRLF line ending.
                String subValue = value.substring(value.length() - 1, dataArray[0].length());
                if (subValue.equals("\r")) {
                    value = dataArray[0].substring(0, dataArray[0].length() - 1);
                }
                // Scans that arrive while no listener is set are dropped.
                if (currentListener != null) {
                    currentListener.onBarCodeScanned(value);
                }
            }
        }
    };

    /**
     * Bluetooth printers use their SDK model name as the port name (see getPortFromType), and the
     * same port settings and timeout are used by SendCommandThread. The native listener is
     * registered here, so barcode data can arrive before setBarcodeListener is called.
     */
    protected LMBStarPrinterService(LMBStarPrinter printer) {
        super(printer.getStarType(), getPortFromType(printer), printer.getPortSettings(), SendCommandThread.TIME_OUT, CommonsCore.getContext());
        currentPrinter = printer;
        setListener(nativeListener);
    }

    @Override
    public void connectService(LMBStarPrinter printer, LMBConnectionCallback callback) {
        // Set before the task starts, so isServiceConnecting is already true when this method
        // returns; StarConnexionAsync clears it when the result arrives.
        isConnecting = true;
        printer.initEmulationAndBuilder();
        new StarConnexionAsync(callback).executeOnExecutor(LMBPrinterUtils.PRINTER_POOL);
    }

    private void sendCommand(byte[] commands, LMBPrintingCallback callback) {
        Log_Dev.printers.d(LMBStarPrinterService.class, "sendCommand", new String(commands));

        // Wraps the caller's callback so that a successful send also disconnects the manager,
        // while a failure leaves the connection state unchanged. The thread is started without
        // waiting, so the caller's callback fires on the send thread.
        new SendCommandThread(this, commands, currentPrinter, new LMBPrintingCallback() {
            @Override
            public void onFailed(String message) {
                Log_Dev.printers.d(LMBStarPrinterService.class, "sendCommand", "onFailed");
                callback.onFailed(message);
            }

            @Override
            public void onDone() {
                Log_Dev.printers.d(LMBStarPrinterService.class, "sendCommand", "onDone");
                callback.onDone();
                // Passes no callback, so the outcome of this disconnection is only reflected in
                // the isConnected flag.
                disconnectService(currentPrinter, null);
            }
        }).start();

    }

    @Override
    public void disconnectService(LMBStarPrinter printer, LMBDisconnectionCallback callback) {
        // The printer argument is not used; disconnection applies to this manager's single
        // connection.
        new StarDisconnexionAsync(callback).executeOnExecutor(LMBPrinterUtils.PRINTER_POOL);
    }

    @Override
    public boolean isServiceConnected() {
        return isConnected;
    }

    @Override
    public boolean isServiceConnecting() {
        return isConnecting;
    }

    @Override
    public boolean beforePrint(LMBStarPrinter printer, LMBPrintingCallback callback) {
        Log_Dev.printers.d(LMBStarPrinterService.class, "beforePrint", "");
        printer.initEmulationAndBuilder();
        return true;
    }

    @Override
    public void sendPrint(LMBStarPrinter printer, LMBPrintingCallback callback) {
        Log_Dev.printers.d(LMBStarPrinterService.class, "sendPrint", "");
        // Holding the service monitor while creating the thread means this call waits while an
        // earlier SendCommandThread is still writing.
        synchronized (this) {
            sendCommand(printer.getCommands(), callback);
        }
    }

    public void displayText(LMBStarPrinter printer, byte[] toDisplay, LMBPrintingCallback callback) {
        Log_Dev.printers.d(LMBStarPrinterService.class, "displayText", new String(toDisplay));
        // Drawer commands are added to the printer's own command buffer, while the bytes written
        // by this call are toDisplay as given.
        printer.addOpenDrawerCmds();
        synchronized (this) {
            sendCommand(toDisplay, callback);
        }
    }


    @Override
    public void openDrawer(LMBStarPrinter printer, LMBPrintingCallback callback) {
        Log_Dev.printers.d(LMBStarPrinterService.class, "openDrawer", "");
        // The drawer commands are appended to the printer's command buffer, and getCommands then
        // sends that whole buffer.
        printer.addOpenDrawerCmds();
        synchronized (this) {
            sendCommand(printer.getCommands(), callback);
        }
    }

    /**
     * Replaces any previous listener; passing null stops scans from being delivered.
     */
    public void setBarcodeListener(BarCodeListener listener) {
        currentListener = listener;
    }

    private static String getPortFromType(LMBStarPrinter printer) {
        // The Bluetooth check picks the SDK model name as the port; every other printer uses its
        // configured port name.
        return printer.isBluetooth() ? printer.getSdkModelName() : printer.getPortName();
    }
}
