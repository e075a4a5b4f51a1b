/*
 * Keeps a table of NepMessage objects keyed by long handles and links them to a device connection
 * chosen from a configuration string. init() picks the transport by the string's prefix and opens
 * it, and only on success wraps it in a MessageProxy. sendMessage() and receiveMessage() then
 * refuse to run until both physicalInterface and proxy are set. createMessage() registers a new
 * message and returns its handle, which the field, send, receive and free methods look up in
 * messages. close() stops the proxy, closes the interface and empties the table, so every earlier
 * handle becomes unknown.
 */
package com.sylavex;

import android.content.Context;

import com.sylavex.common.client.callback.UICallback;
import com.sylavex.common.nepsa.utils.SylavexLogger;

import java.util.HashMap;
import java.util.Map;

public final class NepLibrary {
    public static Context context = null;
    public static UICallback uiCallback = null;
    public PhysicalInterface physicalInterface = null;
    public MessageProxy proxy = null;
    /**
     * Maps each handle from createMessage() to its message. Entries stay until freeMessage() or
     * close() removes them.
     */
    public final Map<Long, NepMessage> messages = new HashMap<Long, NepMessage>();
    /**
     * Last configuration passed to init(), used to skip reopening when the same one is requested
     * again while connected.
     */
    private String initAddress = null;

    /**
     * Returns null for an unknown handle; otherwise the name comes from the message at position
     * iIndex.
     */
    private String getFieldNameAt(final long lHandle, final int iIndex) {
        if (SylavexLogger.sylavexLogger.isLoggable(java.util.logging.Level.FINE)) {
            SylavexLogger.sylavexLogger.fine("GetNepFieldNameAt() called with " + lHandle + " " + iIndex);
        }
        final NepMessage nepMessage = this.messages.get(lHandle);
        if (nepMessage == null) {
            SylavexLogger.sylavexLogger.severe("GetNepField() message not found");
            return null;
        }
        return nepMessage.getFieldNameAt(iIndex);
    }

    public final int close() {
        SylavexLogger.sylavexLogger.info("CloseNepLib() called");
        // The proxy is stopped before the interface it was built on is closed.
        if (this.proxy != null) {
            SylavexLogger.sylavexLogger.info("CloseNepLib() Proxy deletion needed");
            this.proxy.stop();
            this.proxy = null;
        }
        if (this.physicalInterface != null) {
            SylavexLogger.sylavexLogger.info("CloseNepLib() Physical interface deletion needed");
            this.physicalInterface.close();
            this.physicalInterface = null;
        }
        // Messages still present are only counted and logged. Clearing them makes their handles
        // unknown to every later call.
        final int size = this.messages.size();
        if (!this.messages.isEmpty()) {
            SylavexLogger.sylavexLogger.warning("CloseNepLib() Message not freed found :" + size);
        }
        this.messages.clear();
        final int iRet = 1;
        SylavexLogger.sylavexLogger.info("CloseNepLib() returned " + iRet);
        return iRet;
    }

    public final int freeMessage(final long lHandle) {
        if (SylavexLogger.sylavexLogger.isLoggable(java.util.logging.Level.FINE)) {
            SylavexLogger.sylavexLogger.fine("FreeNepMessage() called with " + lHandle);
        }
        int iRet = -1;
        // Removes and tests in one step: 1 when the handle was present, -1 otherwise, so freeing
        // the same handle twice gives -1 the second time.
        final NepMessage nepMessage = this.messages.remove(lHandle);
        if (nepMessage == null) {
            SylavexLogger.sylavexLogger.severe("FreeNepMessage() message not found");
        } else {
            iRet = 1;
        }
        if (SylavexLogger.sylavexLogger.isLoggable(java.util.logging.Level.FINE)) {
            SylavexLogger.sylavexLogger.fine("FreeNepMessage() returned " + iRet);
        }
        return iRet;
    }

    public final int receiveMessage(final long lHandle, final int t) {
        int iRet = -1;
        // Both the interface and the proxy must exist, which init() ensures only after a
        // successful open; otherwise -1 is returned.
        if (this.physicalInterface == null) {
            SylavexLogger.sylavexLogger.severe("ReceiveNepMessage() library not initialized step 1");
        } else if (this.proxy == null) {
            SylavexLogger.sylavexLogger.severe("ReceiveNepMessage() library not initialized step 2");
        } else {
            final NepMessage nepMessage = this.messages.get(lHandle);
            if (nepMessage != null) {
                iRet = 0;
                final MessageProxy proxy = this.proxy;
                final long lBegin = System.currentTimeMillis();
                // Poll the proxy's received queue for up to 10 ms
                do {
                    // The queue is checked and its first entry removed while queueLock is held.
                    // Only that entry's data is copied into the caller's message, which keeps its
                    // own handle.
                    proxy.queueLock.lock();
                    if (!proxy.incomingQueue.isEmpty()) {
                        final NepMessage nepMessage2 = proxy.incomingQueue.get(0);
                        proxy.incomingQueue.remove(0);
                        nepMessage.data = nepMessage2.data;
                        iRet = 1;
                    }
                    proxy.queueLock.unlock();
                    // Between empty checks the thread sleeps 1 ms. An empty queue returns 0 once
                    // the 10 ms window has passed, and -1 is kept for an uninitialized library or
                    // an unknown handle.
                    if (iRet == 0) {
                        NepUtils.sleep(1);
                    }
                } while (iRet == 0 && !NepUtils.isElapsed(lBegin, 10));
                if (iRet == 1) {
                    SylavexLogger.sylavexLogger.info("Message Received : " + nepMessage.data);
                }
            } else {
                SylavexLogger.sylavexLogger.severe("ReceiveNepMessage() message not found");
            }
        }
        // Empty polls returning 0 are not logged.
        if (iRet != 0 && SylavexLogger.sylavexLogger.isLoggable(java.util.logging.Level.FINE)) {
            SylavexLogger.sylavexLogger.fine("ReceiveNepMessage() returned " + iRet);
        }
        return iRet;
    }

    public final int setField(final long lHandle, final String sField, final String sValue) {
        if (SylavexLogger.sylavexLogger.isLoggable(java.util.logging.Level.FINE)) {
            SylavexLogger.sylavexLogger.fine("SetNepField() called with " + lHandle + " " + sField + " " + sValue);
        }
        int iRet;
        final NepMessage nepMessage = this.messages.get(lHandle);
        // -1 for an unknown handle; otherwise the message's own setField result is passed through
        // unchanged.
        if (nepMessage == null) {
            iRet = -1;
        } else {
            iRet = nepMessage.setField(sField, sValue);
        }
        if (SylavexLogger.sylavexLogger.isLoggable(java.util.logging.Level.FINE)) {
            SylavexLogger.sylavexLogger.fine("SetNepField() returned " + iRet);
        }
        return iRet;
    }

    public final int init(final String configuration) {
        // The same configuration with proxy and interface both present returns 1 at once. A failed
        // earlier init leaves proxy null, so calling again with the same string retries.
        if (this.initAddress != null && this.proxy != null && this.initAddress.contentEquals(configuration) && this.physicalInterface != null) {
            SylavexLogger.sylavexLogger.warning("InitNepLib() already running");
            return 1;
        }
        // Stored before the attempt, and close() then drops any previous interface and proxy, so a
        // failed init leaves the library uninitialized.
        this.initAddress = configuration;
        SylavexLogger.sylavexLogger.info("InitNepLib() called with " + configuration);
        this.close();
        int iRet = 0;
        String finalAddress = configuration;
        // The tests run in this order and are case-sensitive. "COM" must match exactly, opens
        // nothing and returns 0.
        if (finalAddress.contentEquals("COM")) {
            SylavexLogger.sylavexLogger.severe("InitNepLib() Search for Serial Port NOT YET DONE !!!");
        } else if (finalAddress.startsWith("BT") || finalAddress.startsWith("USB")) {
            try {
                this.physicalInterface = new UsbCardReaderClient();
                iRet = this.physicalInterface.open(configuration);
                // Fall back to Bluetooth SPP when a "BT" address could not be opened
                if (iRet <= 0 && finalAddress.startsWith("BT")) {
                    this.physicalInterface.close();
                    this.physicalInterface = new BtSppInterface();
                    iRet = this.physicalInterface.open(configuration);
                }
            } catch (final Exception e) {
                String errmessageException = null;
                if (e.getMessage() != null) {
                    errmessageException = e.getMessage();
                }

                // Only an exception whose message contains "USB_PAX" switches to UsbPaxConnection.
                // Any other, or one with no message, is rethrown to the caller.
                if (errmessageException != null && errmessageException.contains("USB_PAX")) {
                    this.physicalInterface = new UsbPaxConnection();
                    iRet = this.physicalInterface.open(configuration);
                } else {
                    throw e;
                }
            }
        } else if (finalAddress.startsWith("btspp://")) {
            if (!finalAddress.contains("authenticate")) {
                finalAddress = finalAddress + ":1;authenticate=false;encrypt=false;master=false";
            }
            this.physicalInterface = new BtSppInterface();
            iRet = this.physicalInterface.open(finalAddress);
        } else if (!finalAddress.contains(":")) {
            SylavexLogger.sylavexLogger.severe("InitNepLib() Serial Port NOT YET DONE !!!");
        } else {
            this.physicalInterface = new IPV4Network();
            iRet = this.physicalInterface.open(configuration);
        }
        // The proxy is created only after a positive open result. On 0 or -1 the interface is
        // closed and dropped, so sendMessage and receiveMessage keep reporting the library as
        // uninitialized.
        if (iRet > 0) {
            this.proxy = new MessageProxy(this.physicalInterface, false);
        } else if (this.physicalInterface != null) {
            this.physicalInterface.close();
            this.physicalInterface = null;
        }
        SylavexLogger.sylavexLogger.info("InitNepLib() returned " + iRet);
        return iRet;
    }

    public final String getField(final long lHandle, final String sField) {
        if (SylavexLogger.sylavexLogger.isLoggable(java.util.logging.Level.FINE)) {
            SylavexLogger.sylavexLogger.fine("getNepField() called with " + lHandle + " " + sField);
        }
        final NepMessage nepMessage = this.messages.get(lHandle);
        // null means either an unknown handle or a missing field; only the log tells them apart.
        if (nepMessage == null) {
            SylavexLogger.sylavexLogger.severe("GetNepField() message not found");
            return null;
        }
        final String sRet = nepMessage.getField(sField);
        if (SylavexLogger.sylavexLogger.isLoggable(java.util.logging.Level.FINE)) {
            if (sRet != null) {
                SylavexLogger.sylavexLogger.fine("GetNepField() returned " + sRet);
            } else {
                SylavexLogger.sylavexLogger.fine("GetNepField() field not found");
            }
        }
        return sRet;
    }

    public final String getRepeatableField(final long lHandle, final String sField, final int iRepetition) {
        if (SylavexLogger.sylavexLogger.isLoggable(java.util.logging.Level.FINE)) {
            SylavexLogger.sylavexLogger.fine("GetRepeatableNepField() called with " + lHandle + " " + sField + " " + iRepetition);
        }
        final NepMessage nepMessage = this.messages.get(lHandle);
        if (nepMessage == null) {
            SylavexLogger.sylavexLogger.severe("GetRepeatableNepField() message not found");
            return null;
        }
        // Same null rules as getField, with iRepetition passed through to choose which occurrence
        // of sField is returned.
        final String sRet = nepMessage.getFieldAt(sField, iRepetition);
        if (SylavexLogger.sylavexLogger.isLoggable(java.util.logging.Level.FINE)) {
            if (sRet != null) {
                SylavexLogger.sylavexLogger.fine("GetRepeatableNepField() returned" + sRet);
            } else {
                SylavexLogger.sylavexLogger.fine("GetRepeatableNepField() field not found");
            }
        }
        return sRet;
    }

    public final int sendMessage(final long lHandle) {
        if (SylavexLogger.sylavexLogger.isLoggable(java.util.logging.Level.FINE)) {
            SylavexLogger.sylavexLogger.fine("SendNepMessage() called with " + lHandle);
        }
        int iRet = -1;
        if (this.physicalInterface == null) {
            SylavexLogger.sylavexLogger.severe("SendNepMessage() library not initialized step 1");
        } else if (this.proxy == null) {
            SylavexLogger.sylavexLogger.severe("SendNepMessage() library not initialized step 2");
        } else {
            final NepMessage nepMessage = this.messages.get(lHandle);
            if (nepMessage != null) {
                SylavexLogger.sylavexLogger.info("Message to send : " + nepMessage.data);
                // The proxy's result is returned as is. -1 here covers only an uninitialized
                // library or an unknown handle.
                iRet = this.proxy.sendMessage(nepMessage);
            } else {
                SylavexLogger.sylavexLogger.severe("SendNepMessage() message not found");
            }
        }
        if (SylavexLogger.sylavexLogger.isLoggable(java.util.logging.Level.FINE)) {
            SylavexLogger.sylavexLogger.fine("SendNepMessage() returned " + iRet);
        }
        return iRet;
    }

    public final long createMessage() {
        if (SylavexLogger.sylavexLogger.isLoggable(java.util.logging.Level.FINE)) {
            SylavexLogger.sylavexLogger.fine("CreateNepMessage() called");
        }
        final NepMessage nepMessage = new NepMessage();
        // The handle is the message's int hashCode widened to long, so a hash of -5 gives key -5L.
        // The same value is returned to the caller.
        this.messages.put((long) nepMessage.hashCode(), nepMessage);
        if (SylavexLogger.sylavexLogger.isLoggable(java.util.logging.Level.FINE)) {
            SylavexLogger.sylavexLogger.fine("CreateNepMessage() returned " + nepMessage);
        }
        return nepMessage.hashCode();
    }
}
