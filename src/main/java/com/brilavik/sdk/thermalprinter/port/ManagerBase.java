package com.brilavik.sdk.thermalprinter.port;

import android.content.Context;

import com.brilavik.sdk.thermalprinter.PrinterException;
import com.brilavik.sdk.thermalprinter.PrinterInfo;
import com.brilavik.sdk.thermalprinter.PrinterListener;

import java.util.ArrayList;

/**
 * Base of the port managers (TCP, USB, Bluetooth). It holds the connection state, the size of
 * the last send, the state of a printer search and its results. The connection state is 0
 * (closed), 2 (connecting) or 3 (connected).
 */
public abstract class ManagerBase {

    /** The connect state. */
    private int mConnectState = 0;
    /** The size sent by the last send. */
    protected int mLastSendSize = 0;
    /** The printers found by the last search. */
    protected ArrayList<PrinterInfo> mPrinterList = new ArrayList<PrinterInfo>();
    /** The listener of the running search. */
    protected PrinterListener mListener = null;
    /** True while a search is running. */
    protected boolean mIsDiscoveryPrinter = false;
    /** The input sync. */
    protected final Object mInputSync = new Object();
    /** The output sync. */
    protected final Object mOutputSync = new Object();
    /** The search sync. */
    protected final Object mDiscoveryPrinterSync = new Object();

    public abstract void connect(Object target) throws PrinterException;

    public abstract void connect(Object target, boolean option) throws PrinterException;

    public abstract void close(boolean forceClose) throws PrinterException;

    public abstract void send(int targetId, byte[] buffer, int timeout) throws PrinterException;

    public abstract void send(int targetId, byte[] buffer, int offset, int size, int timeout)
            throws PrinterException;

    public abstract byte[] receive(int targetId, int timeout) throws PrinterException;

    public abstract void deleteReceiveData(int targetId) throws PrinterException;

    public abstract void reset(int target) throws PrinterException;

    public abstract boolean isDisconnected();

    public abstract boolean isSendProcessComplete();

    /**
     * Network search. Ports that cannot search refuse.
     *
     * @param listener the listener told of the end of the search
     * @param retry    the number of retries
     * @param timeout  the timeout (ms)
     * @throws PrinterException the printer exception
     */
    public void startDiscoveryPrinter(PrinterListener listener, int retry, int timeout) throws PrinterException {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    /**
     * Bluetooth search. Ports that cannot search refuse.
     *
     * @param listener the listener told of the end of the search
     * @param context  the context
     * @throws PrinterException the printer exception
     */
    public void startDiscoveryPrinter(PrinterListener listener, Context context) throws PrinterException {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    /**
     * Cancels a running search; nothing to do for ports that cannot search.
     */
    public void cancelDiscoveryPrinter() {
    }

    /**
     * Gets the printers found by the last search.
     *
     * @return the printer list
     */
    public ArrayList<PrinterInfo> getFoundPrinter() {
        return mPrinterList;
    }

    /**
     * Closes the connection held for one API call. Ports without such a connection close nothing.
     *
     * @throws PrinterException the printer exception
     */
    public void closeConnection() throws PrinterException {
    }

    /**
     * Called before an API call; returns whether a reconnection was needed.
     *
     * @param apiId the API id
     * @return true when the port had to reconnect
     * @throws PrinterException the printer exception
     */
    public boolean preprocessor(int apiId) throws PrinterException {
        return false;
    }

    /**
     * Called after an API call.
     *
     * @param apiId the API id
     * @throws PrinterException the printer exception
     */
    public void postprocessor(int apiId) throws PrinterException {
    }

    /**
     * Gets the size sent by the last send.
     *
     * @return the size
     */
    public int getLastSendSize() {
        return mLastSendSize;
    }

    /**
     * Gets the connect state: 0 closed, 2 connecting, 3 connected.
     *
     * @return the connect state
     */
    public int getConnectState() {
        synchronized (this) {
            return mConnectState;
        }
    }

    /**
     * Sets the connect state.
     *
     * @param connectState 0 closed, 2 connecting, 3 connected
     */
    protected void setConnectState(int connectState) {
        synchronized (this) {
            mConnectState = connectState;
        }
    }
}
