// Stand-in for jpos.BaseJposControl of HP's closed JavaPOS for Android (the standard classes it
// uses, jpos.JposConst, JposException and jpos.events, come from org.javapos:javapos-contracts).
// It keeps the state of one control (open, claimed, enabled, power notify, freeze events) and the
// application's listeners, and holds the bridge listeners (C*Listener, binder stubs) that a
// remote-backed control such as jpos.ImageScanner registers with the HP POS service; a bridge
// turns each service event into a JavaPOS event for the application's listeners. The common
// methods here answer from that local state: the stand-in controls (POSPrinter, LineDisplay, MSR,
// Scanner, CashDrawer) run without the HP service and keep what they are sent.
package jpos;

import android.os.IInterface;

import com.hp.android.possdk.IDataListener;
import com.hp.android.possdk.IDirectIOListener;
import com.hp.android.possdk.IErrorListener;
import com.hp.android.possdk.IOutputCompleteListener;
import com.hp.android.possdk.IStatusUpdateListener;
import com.hp.android.possdk.ITransitionListener;
import com.hp.android.possdk.POSServiceConnection;
import com.hp.android.possdk.SDataEvent;
import com.hp.android.possdk.SDirectIOEvent;
import com.hp.android.possdk.SErrorEvent;
import com.hp.android.possdk.SOutputCompleteEvent;
import com.hp.android.possdk.SStatusUpdateEvent;
import com.hp.android.possdk.STransitionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.events.DirectIOEvent;
import jpos.events.DirectIOListener;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteEvent;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;
import jpos.events.TransitionEvent;
import jpos.events.TransitionListener;

public abstract class BaseJposControl implements JposConst {

    /** The HP device client that gives the service proxy of this control's device. */
    protected POSServiceConnection mClient = null;
    /** The session index given by the service at open, -1 when closed. */
    protected int objIndex = -1;
    protected boolean bOpen = false;
    protected boolean bClaimed = false;
    protected boolean bDeviceEnabled = false;
    protected boolean bFreezeEvents = false;
    protected int claimTimeout = -1;
    protected int powerNotify = JPOS_PN_DISABLED;
    protected String logicalName = null;
    protected String checkHealthText = "";

    protected final Vector<DataListener> dataListeners = new Vector<DataListener>();
    protected final Vector<DirectIOListener> directIOListeners = new Vector<DirectIOListener>();
    protected final Vector<ErrorListener> errorListeners = new Vector<ErrorListener>();
    protected final Vector<StatusUpdateListener> statusUpdateListeners = new Vector<StatusUpdateListener>();
    protected final Vector<OutputCompleteListener> outputCompleteListeners = new Vector<OutputCompleteListener>();
    protected final Vector<TransitionListener> transitionListeners = new Vector<TransitionListener>();

    /** Bridges registered with the service, null while not registered. */
    protected CDataListener dataListener = null;
    protected CDirectIOListener directIOListener = null;
    protected CErrorListener errorListener = null;
    protected CStatusUpdateListener statusUpdateListener = null;
    protected COutputCompleteListener outputCompleteListener = null;
    protected CTransitionListener transitionListener = null;

    /** The service proxy of this control's device, null while the HP service is not bound. */
    protected IInterface getProxy() {
        return (mClient == null) ? null : mClient.getInterface();
    }

    /** The HP service was bound (again). */
    public void onServiceConnected() {
    }

    /** The HP service went away: its session and bridges are gone with it. */
    public void onServiceDisconnected() {
        dataListener = null;
        directIOListener = null;
        errorListener = null;
        statusUpdateListener = null;
        outputCompleteListener = null;
        transitionListener = null;
    }

    protected void setOpenFlag(boolean open, String logicalName) {
        bOpen = open;
        this.logicalName = open ? logicalName : null;
        if (mClient != null) {
            if (open) {
                mClient.addListener(this);
            } else {
                mClient.removeListener(this);
            }
        }
        if (!open) {
            bClaimed = false;
            bDeviceEnabled = false;
            claimTimeout = -1;
        }
    }

    protected void setClaimFlag(boolean claimed, int timeout) {
        bClaimed = claimed;
        claimTimeout = timeout;
        if (!claimed) {
            bDeviceEnabled = false;
        }
    }

    protected void setDeviceEnabledFlag(boolean enabled) {
        bDeviceEnabled = enabled;
    }

    protected void setPowerNotifyFlag(int powerNotify) {
        this.powerNotify = powerNotify;
    }

    protected void checkOpen() throws JposException {
        if (!bOpen) {
            throw new JposException(JPOS_E_CLOSED, "Control not opened");
        }
    }

    protected void checkClaimed() throws JposException {
        checkOpen();
        if (!bClaimed) {
            throw new JposException(JPOS_E_NOTCLAIMED, "Device not claimed");
        }
    }

    protected void checkEnabled() throws JposException {
        checkClaimed();
        if (!bDeviceEnabled) {
            throw new JposException(JPOS_E_DISABLED, "Device not enabled");
        }
    }

    // ---- common methods, answered from the local state ----

    public synchronized void open(String logicalName) throws JposException {
        if (bOpen) {
            throw new JposException(JPOS_E_ILLEGAL, "Device Control already open");
        }
        // Any non-empty name opens in this stub, whereas a JavaPOS control throws JPOS_E_NOEXIST
        // for a name that has no configured device.
        if (logicalName == null || logicalName.isEmpty()) {
            throw new JposException(JPOS_E_NOEXIST, "No device named \"" + logicalName + "\"");
        }
        setOpenFlag(true, logicalName);
    }

    public synchronized void close() throws JposException {
        checkOpen();
        setOpenFlag(false, null);
    }

    /**
     * A claim always succeeds at once here and the timeout is only stored, whereas a JavaPOS claim
     * can fail with JPOS_E_TIMEOUT while another application holds the device.
     */
    public void claim(int timeout) throws JposException {
        checkOpen();
        setClaimFlag(true, timeout);
    }

    public void release() throws JposException {
        checkOpen();
        if (!bClaimed) {
            throw new JposException(JPOS_E_ILLEGAL, "Device not claimed");
        }
        setClaimFlag(false, -1);
    }

    public boolean getClaimed() throws JposException {
        checkOpen();
        return bClaimed;
    }

    public boolean getDeviceEnabled() throws JposException {
        checkOpen();
        return bDeviceEnabled;
    }

    public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
        checkClaimed();
        setDeviceEnabledFlag(deviceEnabled);
    }

    /**
     * Reports only idle or closed in this stub, whereas a JavaPOS control also reports busy and
     * error states coming from its device service.
     */
    public int getState() {
        return bOpen ? JPOS_S_IDLE : JPOS_S_CLOSED;
    }

    /**
     * Always succeeds at once with a fixed text in this stub, whatever the level, whereas a
     * JavaPOS control has its device service run the health check.
     */
    public void checkHealth(int level) throws JposException {
        checkEnabled();
        checkHealthText = "Internal HCheck: Successful";
    }

    public String getCheckHealthText() throws JposException {
        checkOpen();
        return checkHealthText;
    }

    /**
     * Rejects every command in this stub, whereas a JavaPOS control passes directIO on to its
     * device service.
     */
    public void directIO(int command, int[] data, Object object) throws JposException {
        checkOpen();
        throw new JposException(JPOS_E_ILLEGAL, "directIO command " + command + " not supported");
    }

    public String getDeviceControlDescription() {
        return "JavaPOS " + getClass().getSimpleName() + " Device Control";
    }

    public int getDeviceControlVersion() {
        return 1014000;
    }

    public String getDeviceServiceDescription() throws JposException {
        checkOpen();
        return "JavaPOS " + getClass().getSimpleName() + " Device Service";
    }

    public int getDeviceServiceVersion() throws JposException {
        checkOpen();
        return 1014000;
    }

    public boolean getFreezeEvents() throws JposException {
        checkOpen();
        return bFreezeEvents;
    }

    public void setFreezeEvents(boolean freezeEvents) throws JposException {
        checkOpen();
        bFreezeEvents = freezeEvents;
    }

    public String getPhysicalDeviceDescription() throws JposException {
        checkOpen();
        return logicalName;
    }

    public String getPhysicalDeviceName() throws JposException {
        checkOpen();
        return logicalName;
    }

    public int getPowerNotify() throws JposException {
        checkOpen();
        return powerNotify;
    }

    public void setPowerNotify(int powerNotify) throws JposException {
        checkOpen();
        if (bDeviceEnabled) {
            throw new JposException(JPOS_E_ILLEGAL, "Device enabled");
        }
        setPowerNotifyFlag(powerNotify);
    }

    // ---- listeners of the application ----

    public void addDataListener(DataListener listener) {
        if (listener != null) {
            dataListeners.addElement(listener);
        }
    }

    public void removeDataListener(DataListener listener) {
        dataListeners.removeElement(listener);
    }

    public void addDirectIOListener(DirectIOListener listener) {
        if (listener != null) {
            directIOListeners.addElement(listener);
        }
    }

    public void removeDirectIOListener(DirectIOListener listener) {
        directIOListeners.removeElement(listener);
    }

    public void addErrorListener(ErrorListener listener) {
        if (listener != null) {
            errorListeners.addElement(listener);
        }
    }

    public void removeErrorListener(ErrorListener listener) {
        errorListeners.removeElement(listener);
    }

    public void addStatusUpdateListener(StatusUpdateListener listener) {
        if (listener != null) {
            statusUpdateListeners.addElement(listener);
        }
    }

    public void removeStatusUpdateListener(StatusUpdateListener listener) {
        statusUpdateListeners.removeElement(listener);
    }

    public void addOutputCompleteListener(OutputCompleteListener listener) {
        if (listener != null) {
            outputCompleteListeners.addElement(listener);
        }
    }

    public void removeOutputCompleteListener(OutputCompleteListener listener) {
        outputCompleteListeners.removeElement(listener);
    }

    public void addTransitionListener(TransitionListener listener) {
        if (listener != null) {
            transitionListeners.addElement(listener);
        }
    }

    public void removeTransitionListener(TransitionListener listener) {
        transitionListeners.removeElement(listener);
    }

    private static <T> List<T> snapshot(Vector<T> listeners) {
        synchronized (listeners) {
            return new ArrayList<T>(listeners);
        }
    }

    protected void fireDataEvent(DataEvent event) {
        for (DataListener l : snapshot(dataListeners)) {
            l.dataOccurred(event);
        }
    }

    protected void fireDirectIOEvent(DirectIOEvent event) {
        for (DirectIOListener l : snapshot(directIOListeners)) {
            l.directIOOccurred(event);
        }
    }

    protected void fireErrorEvent(ErrorEvent event) {
        for (ErrorListener l : snapshot(errorListeners)) {
            l.errorOccurred(event);
        }
    }

    protected void fireStatusUpdateEvent(StatusUpdateEvent event) {
        for (StatusUpdateListener l : snapshot(statusUpdateListeners)) {
            l.statusUpdateOccurred(event);
        }
    }

    protected void fireOutputCompleteEvent(OutputCompleteEvent event) {
        for (OutputCompleteListener l : snapshot(outputCompleteListeners)) {
            l.outputCompleteOccurred(event);
        }
    }

    protected void fireTransitionEvent(TransitionEvent event) {
        for (TransitionListener l : snapshot(transitionListeners)) {
            l.transitionOccurred(event);
        }
    }

    // ---- bridges: service events to JavaPOS events ----

    protected class CDataListener extends IDataListener.Stub {
        @Override
        public void dataOccurred(SDataEvent event) {
            fireDataEvent(new DataEvent(BaseJposControl.this, event == null ? 0 : event.getStatus()));
        }
    }

    protected class CDirectIOListener extends IDirectIOListener.Stub {
        @Override
        public void directIOOccurred(SDirectIOEvent event) {
            if (event == null) {
                return;
            }
            DirectIOEvent e = new DirectIOEvent(BaseJposControl.this, event.getEventNumber(), event.getData(), event.getObject());
            fireDirectIOEvent(e);
            event.setData(e.getData());
            event.setObject(e.getObject());
        }
    }

    protected class CErrorListener extends IErrorListener.Stub {
        @Override
        public void errorOccurred(SErrorEvent event) {
            if (event == null) {
                return;
            }
            ErrorEvent e = new ErrorEvent(BaseJposControl.this, event.getErrorCode(), event.getErrorCodeExtended(),
                    event.getErrorLocus(), event.getErrorResponse());
            fireErrorEvent(e);
            event.setErrorResponse(e.getErrorResponse());
        }
    }

    protected class CStatusUpdateListener extends IStatusUpdateListener.Stub {
        @Override
        public void statusUpdateOccurred(SStatusUpdateEvent event) {
            fireStatusUpdateEvent(new StatusUpdateEvent(BaseJposControl.this, event == null ? 0 : event.getStatus()));
        }
    }

    protected class COutputCompleteListener extends IOutputCompleteListener.Stub {
        @Override
        public void outputCompleteOccurred(SOutputCompleteEvent event) {
            fireOutputCompleteEvent(new OutputCompleteEvent(BaseJposControl.this, event == null ? 0 : event.getOutputID()));
        }
    }

    protected class CTransitionListener extends ITransitionListener.Stub {
        @Override
        public void transitionOccurred(STransitionEvent event) {
            if (event == null) {
                return;
            }
            TransitionEvent e = new TransitionEvent(BaseJposControl.this, event.getEventNumber(), event.getData(),
                    event.getString());
            fireTransitionEvent(e);
            event.setData(e.getData());
            event.setString(e.getString());
        }
    }
}
