/*
 * Client-side ImageScanner device control that forwards each JavaPOS call to an IImageScanner
 * service proxy from the base control, naming this instance to the service by objIndex. open
 * registers the instance with the service and stores the returned index. After that, each
 * service-backed method checks bOpen and then calls the proxy with that index, and close resets
 * the index to -1. Application listeners are kept in local collections, and one forwarding
 * listener object per event kind is registered with the service only while the control is open and
 * that collection is non-empty. Failures become JposException: remote and security errors via
 * CommonUtil.convert2JposException, anything else via generateUnknownJposException.
 */
package jpos;

import android.os.RemoteException;

import com.hp.android.possdk.CommonUtil;
import com.hp.android.possdk.IImageScanner;
import com.hp.android.possdk.ImageScannerClient;
import com.hp.android.possdk.SObjectExt;

import java.lang.reflect.Array;

import jpos.events.DataListener;
import jpos.events.DirectIOListener;
import jpos.events.ErrorListener;
import jpos.events.StatusUpdateListener;

/**
 * Implementing JposConst lets the class use constants such as JPOS_E_ILLEGAL and JPOS_S_CLOSED
 * unqualified. The fields bOpen, objIndex, mClient, the listener collections and the forwarder
 * fields are not declared here, so they come from BaseJposControl.
 */
public class ImageScanner extends BaseJposControl implements JposConst {
    /**
     * Returned by getDeviceControlDescription with no service call and no open check, so it can be
     * read before open and after close.
     */
    protected String deviceControlDescription = "JavaPOS ImageScanner Device Control";
    /**
     * Read only by getDeviceControlVersion, which also skips the service and the open check.
     */
    protected int deviceControlVersion = 1014000;

    /**
     * Only stores a new ImageScannerClient in the inherited mClient field. Nothing is sent to the
     * service and no listener is registered until open runs.
     */
    public ImageScanner() {
        mClient = ImageScannerClient.createClient();
    }

    /**
     * Adds the application listener locally and, if the control is open, makes sure one data
     * forwarder is registered with the service. Example: two listeners added before open are both
     * stored, but bOpen is false so nothing is registered. open then calls this with null, sees
     * size 2 and a null forwarder, and registers exactly one forwarder. A third add after open
     * finds the forwarder set and only grows the list.
     */
    public void addDataListener(DataListener listener)
    {

        // Holding the collection lock makes the size check and the forwarder creation one step, so
        // two threads adding at once cannot both see a null forwarder and register two.
        synchronized (dataListeners) {

            // A null argument adds no entry. open relies on this to trigger registration for
            // listeners added earlier without adding anything. Duplicates are not filtered here.
            if (listener != null)
            {
                dataListeners.addElement(listener);
            }

            // All three conditions are needed. Closed means there is no valid objIndex yet. A
            // non-null forwarder means one is already registered. An empty list means there is
            // nothing to deliver to.
            if (bOpen && dataListener == null && dataListeners.size() != 0)
            {
                try
                {
                    // At most one forwarder exists per open control, however many application
                    // listeners are stored; the service sees only this object.
                    dataListener = new CDataListener();
                    ((IImageScanner) getProxy())
                            .addDataListener(objIndex, dataListener);
                }
                catch (RemoteException e) {}
                catch (SecurityException e) {}
            }
        }

    }

    /**
     * Removes the application listener and unregisters the data forwarder only when the last one
     * is gone. Example: with two listeners, removing one leaves size 1 and the forwarder stays.
     * Removing the second gives size 0, so the forwarder is unregistered and cleared.
     */
    public void removeDataListener(DataListener listener)
    {

        // Uses the same lock as addDataListener, so an add and a remove cannot interleave between
        // the size check and the service call.
        synchronized (dataListeners) {

            // Removing a listener that was never added leaves the list unchanged. The size check
            // below still runs, so nothing is unregistered while other listeners remain.
            dataListeners.removeElement(listener);


            // When the control is closed, only the local list changes. close already cleared the
            // forwarder field, so there is nothing to unregister.
            if (bOpen && dataListener != null && dataListeners.size() == 0)
            {
                try
                {
                    ((IImageScanner) getProxy())
                            .removeDataListener(objIndex, dataListener);

                    // The field is cleared only after the service call returns. If removal throws,
                    // the forwarder stays recorded, and a later add will not register a second
                    // one.
                    dataListener = null;

                }
                catch (RemoteException e) {}

                catch (SecurityException e) {}
            }
        }

    }

    /**
     * Same scheme as addDataListener, for DirectIO events: store locally, and register one
     * forwarder once the control is open and the list is non-empty.
     */
    public void addDirectIOListener(DirectIOListener listener)
    {
        // Locks the DirectIO collection so the check-then-create below is atomic against
        // removeDirectIOListener.
        synchronized (directIOListeners) {
            // null is accepted so open can trigger registration for listeners added before open.
            if (listener != null)
            {
                directIOListeners.addElement(listener);
            }

            // Registers only on the transition from no forwarder to one while open; later adds
            // only extend the local list.
            if (bOpen && directIOListener == null && directIOListeners.size() != 0)
            {
                try
                {
                    // A single CDirectIOListener is handed to the service for all application
                    // DirectIO listeners.
                    directIOListener = new CDirectIOListener();
                    ((IImageScanner) getProxy())
                            .addDirectIOListener(objIndex, directIOListener);

                }
                catch (RemoteException e) {}
                catch (SecurityException e) {}
            }
        }

    }

    /**
     * Mirrors removeDataListener: the DirectIO forwarder is unregistered only when the local list
     * becomes empty.
     */
    public void removeDirectIOListener(DirectIOListener listener)
    {
        synchronized (directIOListeners) {

            // A listener not in the list is ignored, but the empty-list check still runs.
            directIOListeners.removeElement(listener);

            // The service is only called when the control is open and a forwarder was registered,
            // so closed controls touch only the local list.
            if (bOpen && directIOListener != null && directIOListeners.size() == 0)
            {
                try
                {
                    ((IImageScanner) getProxy())
                            .removeDirectIOListener(objIndex, directIOListener);

                    // Cleared after a successful service call, so the next add while open
                    // registers a fresh forwarder.
                    directIOListener = null;

                }
                catch (RemoteException e) {}
                catch (SecurityException e) {}
            }
        }

    }

    /**
     * Status-update counterpart of addDataListener. Listeners added while closed wait in the list
     * until open calls this with null.
     */
    public void addStatusUpdateListener(StatusUpdateListener listener)
    {

        // Separate lock per event kind, so status listener changes do not block data or error
        // listener changes.
        synchronized (statusUpdateListeners) {

            if (listener != null)
            {
                statusUpdateListeners.addElement(listener);
            }

            // Same three-part condition as the other add methods: open, no forwarder yet, and at
            // least one listener stored.
            if (bOpen && statusUpdateListener == null && statusUpdateListeners.size() != 0)
            {
                try
                {
                    // One CStatusUpdateListener per open control, created only when none is
                    // recorded.
                    statusUpdateListener = new CStatusUpdateListener();
                    ((IImageScanner) getProxy())
                            .addStatusUpdateListener(objIndex, statusUpdateListener);

                }
                catch (RemoteException e) {}
                catch (SecurityException e) {}
            }

        }
    }

    /**
     * Unregisters the status forwarder only when the last application status listener is removed;
     * earlier removals change only the list.
     */
    public void removeStatusUpdateListener(StatusUpdateListener listener)
    {
        synchronized (statusUpdateListeners) {
            // Removing an absent listener leaves the list as it was.
            statusUpdateListeners.removeElement(listener);

            // Runs the service removal only on the non-empty to empty transition while open with a
            // forwarder recorded.
            if (bOpen && statusUpdateListener != null && statusUpdateListeners.size() == 0)
            {
                try
                {
                    ((IImageScanner) getProxy())
                            .removeStatusUpdateListener(objIndex, statusUpdateListener);

                    // Cleared only after the service call succeeds, which keeps the field in step
                    // with what the service has registered.
                    statusUpdateListener = null;

                }
                catch (RemoteException e) {}

                catch (SecurityException e) {}

            }

        }
    }

    /**
     * Error-event counterpart of addDataListener: local storage always, service registration of
     * one CErrorListener once open and non-empty.
     */
    public void addErrorListener(ErrorListener listener)
    {

        // Synchronizing on errorListeners serializes this with removeErrorListener for the same
        // check-and-act sequence.
        synchronized (errorListeners) {

            // The null path is how open registers error listeners that were added before the
            // control was opened.
            if (listener != null)
            {
                errorListeners.addElement(listener);
            }

            // Nothing is registered while closed, because objIndex is not yet a service index.
            if (bOpen && errorListener == null && errorListeners.size() != 0)
            {
                try
                {
                    // Only one forwarder is registered, however many error listeners the
                    // application adds.
                    errorListener = new CErrorListener();
                    ((IImageScanner) getProxy())
                            .addErrorListener(objIndex, errorListener);

                }
                catch (RemoteException e) {}
                catch (SecurityException e) {}
            }

        }
    }

    /**
     * Unregisters the error forwarder once no application error listeners remain; otherwise only
     * the local list shrinks.
     */
    public void removeErrorListener(ErrorListener listener)
    {
        synchronized (errorListeners) {

            // No effect on the list if the listener was never added.
            errorListeners.removeElement(listener);

            // Guarded so the service is asked to remove a forwarder only when one is recorded and
            // the control is open.
            if (bOpen && errorListener != null && errorListeners.size() == 0)
            {
                try
                {
                    ((IImageScanner) getProxy())
                            .removeErrorListener(objIndex, errorListener);

                    // Reset after the service call so a later add while open creates and registers
                    // a new forwarder.
                    errorListener = null;

                }
                catch (RemoteException e) {}
                catch (SecurityException e) {}

            }

        }
    }

    /**
     * Opens the service-side instance for logicalName, records the index it returns, marks the
     * control open and then registers forwarders for any listeners already stored. Synchronized on
     * the control, so two open calls cannot both pass the bOpen check.
     */
    @Override
    public synchronized void open(String logicalName) throws JposException {

        // This check sits outside the try, so its JPOS_E_ILLEGAL exception reaches the caller as
        // is and is not rewrapped by the catch-all below.
        if (bOpen)
        {
            throw new JposException(JPOS_E_ILLEGAL,
                    "Device Control already open");
        }

        try
        {
            // The service receives the current objIndex and the six listener fields, and its
            // return value becomes the index used by every later call. After a close, all six
            // fields are null, so listener registration on reopen happens in the add calls below.
            objIndex = ((IImageScanner) getProxy()).open(objIndex, logicalName,
                    dataListener, directIOListener, errorListener,
                    statusUpdateListener, outputCompleteListener, transitionListener);

            // Must come before the add calls, because they register with the service only when
            // bOpen is true.
            setOpenFlag(true, logicalName);

            // The null argument adds no entry; it only registers a data forwarder if listeners
            // were added while closed. With none stored, the size check fails and nothing is sent.
            addDataListener(null);
            // Same for DirectIO listeners added before open.
            addDirectIOListener(null);
            // Same for status-update listeners added before open.
            addStatusUpdateListener(null);
            // Same for error listeners. Failures inside these add calls are swallowed there, so
            // open still succeeds.
            addErrorListener(null);

        }
        catch (RemoteException e) {
            // Remote failures during open are converted, and no open flag is set if the service
            // open call itself failed.
            throw CommonUtil.convert2JposException(e);

        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            // Catches everything else, including a ClassCastException if getProxy does not return
            // an IImageScanner, and wraps it as an unknown JposException.
            throw CommonUtil.generateUnknownJposException(e);
        }
    }

    /**
     * Closes the service-side instance, clears the forwarder fields and, in all cases, marks this
     * control closed.
     */
    @Override
    public synchronized void close() throws JposException {

        if (!bOpen)
        {
            // Closing an unopened control throws at once, without a service call.
            throw CommonUtil.generateNoOpenJposException();
        }
        try
        {
            ((IImageScanner) getProxy()).close(objIndex);

            // The forwarder fields are cleared but the application listener collections are kept.
            // A later open therefore re-registers the same application listeners through fresh
            // forwarders.
            statusUpdateListener = null;
            errorListener = null;
            directIOListener = null;
            outputCompleteListener = null;
            dataListener = null;
            transitionListener = null;
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        } finally
        {
            // The finally block runs even when the service close throws, so the control is always
            // locally closed afterwards, with objIndex back at -1 and the open flag false.
            objIndex = -1;
            setOpenFlag(false, null);
        }
    }

    /**
     * Never throws. When closed, or when the service call fails for any reason, it returns
     * JPOS_S_CLOSED; only a successful call returns the service's state.
     */
    @Override
    public int getState() {

        if (bOpen)
        {
            try
            {
                // Asks the service each time; no state value is cached on this side.
                return ((IImageScanner) getProxy()).getState(objIndex);
            }
            catch (RemoteException e) {
                // The converted exception is neither thrown nor kept, so a remote failure falls
                // through to the JPOS_S_CLOSED return below.
                CommonUtil.convert2JposException(e);
            }
            catch (SecurityException e) {
                // Same for security failures: the result of the conversion is discarded.
                CommonUtil.convert2JposException(e);
            } catch (Exception e) {

            }
        }

        // Reached when closed or after any caught failure.
        return JPOS_S_CLOSED;

    }

    /**
     * Requests exclusive access from the service. The claim flag is set locally only if the
     * service call returns normally.
     */
    @Override
    public void claim(int timeout) throws JposException {

        if (!bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }
        try
        {
            ((IImageScanner) getProxy()).claim(objIndex, timeout);
            // The timeout is passed along with the flag; a failed claim skips this line, leaving
            // the local flag unchanged.
            setClaimFlag(true, timeout);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }
    }

    /**
     * Asks the service to run the health check at the given level. The resulting text is read
     * separately through getCheckHealthText.
     */
    @Override
    public void checkHealth(int level) throws JposException {

        if (!bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }
        try
        {
            ((IImageScanner) getProxy()).checkHealth(objIndex, level);

        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * The object is wrapped in SObjectExt so that it can cross the service call and the service
     * can place a value in objectExt.obj, which an array object receives back. The data array is
     * passed as is.
     */
    @Override
    public void directIO(int command, int[] data, Object object) throws JposException {
        // The open check comes first, so nothing is wrapped or sent while closed.
        if (!this.bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }

        try
        {

            // The wrapper is built even for a null object. The copy-back check below then skips
            // null.
            SObjectExt objectExt = new SObjectExt(object);

            ((IImageScanner) getProxy()).directIO(objIndex, command, data,
                    objectExt);

            // The service's object comes back as a new copy, so an array the caller passed gets
            // its values copied back in.
            if (object != null && object.getClass().isArray() && object.getClass().isInstance(objectExt.obj))
            {
                // Example: the caller passes an int[4] and the service returns an int[2]. min(4,
                // 2) = 2, so elements 0 and 1 are overwritten and 2 and 3 keep their old values.
                // If the service returns a value of a different type, or null, isInstance fails
                // and nothing is copied. A non-array object is never updated.
                System.arraycopy(objectExt.obj, 0, object, 0,
                        Math.min(Array.getLength(object), Array.getLength(objectExt.obj)));
            }
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Gives up the claim at the service. On success the local claim flag is cleared with a timeout
     * of -1.
     */
    @Override
    public void release() throws JposException {

        if (!bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }
        try
        {

            ((IImageScanner) getProxy()).release(objIndex);

            // Skipped if the service release throws, so the local flag changes only after a
            // successful release.
            setClaimFlag(false, -1);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }
    }

    /**
     * Returns the service's text from the most recent health check; this side only requires the
     * control to be open.
     */
    @Override
    public String getCheckHealthText() throws JposException {

        if (!this.bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }
        try
        {
            return ((IImageScanner) getProxy()).getCheckHealthText(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }
    }

    /**
     * Queries the service rather than returning the local claim flag set by claim and release, so
     * it reports the service's view.
     */
    @Override
    public boolean getClaimed() throws JposException {

        if (!this.bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }
        try
        {
            return ((IImageScanner) getProxy()).getClaimed(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Local value with no open check, unlike the service-backed getters.
     */
    @Override
    public String getDeviceControlDescription() {

        return deviceControlDescription;
    }

    /**
     * Local value with no open check, like getDeviceControlDescription.
     */
    @Override
    public int getDeviceControlVersion() {
        return deviceControlVersion;
    }

    /**
     * Always asks the service, even though setDeviceEnabled also records a local flag.
     */
    @Override
    public boolean getDeviceEnabled() throws JposException {

        if (!bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }

        try
        {
            return ((IImageScanner) getProxy()).getDeviceEnabled(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Enables or disables the device at the service, then records the new value locally.
     */
    @Override
    public void setDeviceEnabled(boolean deviceEnabled) throws JposException {

        if (!bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }
        try
        {
            ((IImageScanner) getProxy()).setDeviceEnabled(objIndex, deviceEnabled);

            // Runs only after the service accepted the change, so a failed call leaves the local
            // flag at its previous value.
            setDeviceEnabledFlag(deviceEnabled);

        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    @Override
    public String getDeviceServiceDescription() throws JposException {

        if (!bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }

        try
        {
            return ((IImageScanner) getProxy())
                    .getDeviceServiceDescription(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    @Override
    public int getDeviceServiceVersion() throws JposException {

        if (!bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }

        try
        {
            return ((IImageScanner) getProxy()).getDeviceServiceVersion(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Service-backed read; the state is kept only by the service.
     */
    @Override
    public boolean getFreezeEvents() throws JposException {

        if (!bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }

        try
        {
            return ((IImageScanner) getProxy()).getFreezeEvents(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Unlike setDeviceEnabled and setPowerNotify, no local flag is updated, so getFreezeEvents is
     * the only way to read the value back.
     */
    @Override
    public void setFreezeEvents(boolean freezeEvents) throws JposException {

        if (!bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }

        try
        {
            ((IImageScanner) getProxy()).setFreezeEvents(objIndex, freezeEvents);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Forwards to the service with objIndex; this side only checks that the control is open.
     */
    @Override
    public String getPhysicalDeviceDescription() throws JposException {

        if (!bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }

        try
        {
            return ((IImageScanner) getProxy())
                    .getPhysicalDeviceDescription(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Same forwarding pattern. The name comes from the service, not from the logical name passed
     * to open.
     */
    @Override
    public String getPhysicalDeviceName() throws JposException {

        if (!bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }

        try
        {
            return ((IImageScanner) getProxy()).getPhysicalDeviceName(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * From here on, the getters and setters check only bOpen before forwarding. Claim and enable
     * state are not checked on this side.
     */
    public boolean getAimMode() throws JposException {

        if (!bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }

        try
        {
            return ((IImageScanner) getProxy()).getAimMode(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Service-backed boolean read with the standard open check and error mapping.
     */
    public boolean getAutoDisable() throws JposException {

        if (!bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }

        try
        {
            return ((IImageScanner) getProxy()).getAutoDisable(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Capability read; the value comes from the service each call and is not cached.
     */
    public boolean getCapAim() throws JposException {

        if (!bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }

        try
        {
            return ((IImageScanner) getProxy()).getCapAim(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Capability read forwarded with objIndex; compareFirmwareVersion below does not consult it on
     * this side.
     */
    public boolean getCapCompareFirmwareVersion() throws JposException {

        if (!bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }

        try
        {
            return ((IImageScanner) getProxy())
                    .getCapCompareFirmwareVersion(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Capability read; like the others, it fails with the no-open exception before open.
     */
    public boolean getCapDecodeData() throws JposException {

        if (!bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }

        try
        {
            return ((IImageScanner) getProxy()).getCapDecodeData(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Forwarded capability read; no local default is returned when closed.
     */
    public boolean getCapHostTriggered() throws JposException {

        if (!bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }

        try
        {
            return ((IImageScanner) getProxy()).getCapHostTriggered(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Capability read; setIlluminateMode below does not check it on this side before forwarding.
     */
    public boolean getCapIlluminate() throws JposException {

        if (!bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }

        try
        {
            return ((IImageScanner) getProxy()).getCapIlluminate(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Forwarded capability read with the shared error mapping.
     */
    public boolean getCapImageData() throws JposException {

        if (!bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }

        try
        {
            return ((IImageScanner) getProxy()).getCapImageData(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Capability read; setImageQuality does not consult it locally.
     */
    public boolean getCapImageQuality() throws JposException {

        if (!bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }

        try
        {
            return ((IImageScanner) getProxy()).getCapImageQuality(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Capability read; the statistics methods below forward regardless of its value.
     */
    public boolean getCapStatisticsReporting() throws JposException {

        if (!bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }

        try
        {
            return ((IImageScanner) getProxy())
                    .getCapStatisticsReporting(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Capability read; updateFirmware forwards without checking it on this side.
     */
    public boolean getCapUpdateFirmware() throws JposException {

        if (!bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }

        try
        {
            return ((IImageScanner) getProxy()).getCapUpdateFirmware(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Capability read; updateStatistics and resetStatistics do not check it locally.
     */
    public boolean getCapUpdateStatistics() throws JposException {

        if (!bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }

        try
        {
            return ((IImageScanner) getProxy()).getCapUpdateStatistics(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Capability read; the video setters below forward regardless of its value.
     */
    public boolean getCapVideoData() throws JposException {

        if (!bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }

        try
        {
            return ((IImageScanner) getProxy()).getCapVideoData(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Reads the service's current flag, which may differ from the value last passed to
     * setDataEventEnabled if the service changed it.
     */
    public boolean getDataEventEnabled() throws JposException {

        if (!bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }

        try
        {
            return ((IImageScanner) getProxy()).getDataEventEnabled(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Service-backed read of the illumination mode.
     */
    public boolean getIlluminateMode() throws JposException {

        if (!bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }

        try
        {
            return ((IImageScanner) getProxy()).getIlluminateMode(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Returns whatever array the proxy returns, unchanged; no copy is made on this side.
     */
    public byte[] getFrameData() throws JposException {

        if (!bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }

        try
        {
            return ((IImageScanner) getProxy()).getFrameData(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Integer reads from here on follow the same pattern: open check, one proxy call with
     * objIndex, and the value returned as is.
     */
    public int getBitsPerPixel() throws JposException {

        if (!this.bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }

        try
        {
            return ((IImageScanner) getProxy()).getBitsPerPixel(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Capability code returned exactly as the service reports it; no mapping happens here.
     */
    public int getCapPowerReporting() throws JposException {

        if (!this.bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }

        try
        {
            return ((IImageScanner) getProxy()).getCapPowerReporting(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Value read from the service on every call and not cached.
     */
    public int getDataCount() throws JposException {

        if (!this.bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }

        try
        {
            return ((IImageScanner) getProxy()).getDataCount(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Forwarded as is; no range check on this side.
     */
    public int getFrameType() throws JposException {

        if (!this.bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }

        try
        {
            return ((IImageScanner) getProxy()).getFrameType(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Each image dimension is a separate service call, so several reads are not taken from one
     * snapshot.
     */
    public int getImageHeight() throws JposException {

        if (!this.bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }

        try
        {
            return ((IImageScanner) getProxy()).getImageHeight(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Separate service call, independent of the width and height reads.
     */
    public int getImageLength() throws JposException {

        if (!this.bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }

        try
        {
            return ((IImageScanner) getProxy()).getImageLength(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Returns the service's value; setImageMode below does not cache what it sends.
     */
    public int getImageMode() throws JposException {

        if (!this.bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }

        try
        {
            return ((IImageScanner) getProxy()).getImageMode(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Service-backed read paired with setImageQuality; no local copy exists.
     */
    public int getImageQuality() throws JposException {

        if (!this.bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }

        try
        {
            return ((IImageScanner) getProxy()).getImageQuality(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Forwarded read with the standard mapping of remote and security errors.
     */
    public int getImageType() throws JposException {

        if (!this.bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }

        try
        {
            return ((IImageScanner) getProxy()).getImageType(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Separate service call from getImageHeight; see the note there on snapshots.
     */
    public int getImageWidth() throws JposException {

        if (!this.bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }

        try
        {
            return ((IImageScanner) getProxy()).getImageWidth(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Reads the service value, while setPowerNotify also records a local flag.
     */
    public int getPowerNotify() throws JposException {

        if (!this.bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }

        try
        {
            return ((IImageScanner) getProxy()).getPowerNotify(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Power state comes from the service on each call.
     */
    public int getPowerState() throws JposException {

        if (!this.bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }

        try
        {
            return ((IImageScanner) getProxy()).getPowerState(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Service-backed read paired with setVideoCount.
     */
    public int getVideoCount() throws JposException {

        if (!this.bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }

        try
        {
            return ((IImageScanner) getProxy()).getVideoCount(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Service-backed read paired with setVideoRate.
     */
    public int getVideoRate() throws JposException {

        if (!this.bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }

        try
        {
            return ((IImageScanner) getProxy()).getVideoRate(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Forwards the clear request only. Nothing is held locally, so there is nothing to clear on
     * this side.
     */
    public void clearInput() throws JposException {

        if (!this.bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }
        try
        {
            ((IImageScanner) getProxy()).clearInput(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Forwarded with objIndex and no local state change.
     */
    public void clearInputProperties() throws JposException {

        if (!this.bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }
        try
        {
            ((IImageScanner) getProxy()).clearInputProperties(objIndex);

        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * The result array is handed to the proxy as is. Unlike directIO, there is no copy-back step
     * here, and no null or length check on the array.
     */
    public void compareFirmwareVersion(String firmwareFileName,
                                       int[] firmwareVersionCompareResult) throws JposException {

        if (!this.bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }
        try
        {
            ((IImageScanner) getProxy()).compareFirmwareVersion(objIndex,
                    firmwareFileName, firmwareVersionCompareResult);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * The buffer string is forwarded unchanged; a null value is not checked here.
     */
    public void resetStatistics(String statisticsBuffer) throws JposException {

        if (!this.bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }
        try
        {
            ((IImageScanner) getProxy()).resetStatistics(objIndex, statisticsBuffer);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * The array is passed to the proxy unchanged, with no copy-back step such as directIO
     * performs.
     */
    public void retrieveStatistics(String[] statisticsBuffer)
            throws JposException {

        if (!this.bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }
        try
        {
            ((IImageScanner) getProxy()).retrieveStatistics(objIndex, statisticsBuffer);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Setters from here on forward the value with objIndex and keep no local copy, except
     * setPowerNotify.
     */
    public void setAimMode(boolean aimMode) throws JposException {

        if (!this.bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }
        try
        {
            ((IImageScanner) getProxy()).setAimMode(objIndex, aimMode);

        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }
    }

    /**
     * Forwarded only; getAutoDisable reads the value back from the service.
     */
    public void setAutoDisable(boolean autoDisable) throws JposException {

        if (!this.bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }
        try
        {
            ((IImageScanner) getProxy()).setAutoDisable(objIndex, autoDisable);

        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Forwarded only; no local flag is changed.
     */
    public void setDataEventEnabled(boolean dataEventEnabled)
            throws JposException {

        if (!this.bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }
        try
        {
            ((IImageScanner) getProxy()).setDataEventEnabled(objIndex,
                    dataEventEnabled);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Forwarded without checking getCapIlluminate on this side.
     */
    public void setIlluminateMode(boolean illuminateMode) throws JposException {

        if (!this.bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }
        try
        {
            ((IImageScanner) getProxy()).setIlluminateMode(objIndex, illuminateMode);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * The mode code is passed through without validation here.
     */
    public void setImageMode(int imageMode) throws JposException {

        if (!this.bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }
        try
        {
            ((IImageScanner) getProxy()).setImageMode(objIndex, imageMode);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * The quality value is passed through; any range check is left to the service.
     */
    public void setImageQuality(int imageQuality) throws JposException {

        if (!this.bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }
        try
        {
            ((IImageScanner) getProxy()).setImageQuality(objIndex, imageQuality);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Overrides the base method so the value reaches the service first and is recorded locally
     * only after the call succeeds.
     */
    @Override
    public void setPowerNotify(int powerNotify) throws JposException {

        if (!this.bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }
        try
        {
            ((IImageScanner) getProxy()).setPowerNotify(objIndex, powerNotify);
            // Skipped when the service call throws, so the local value changes only after the
            // service accepted it.
            setPowerNotifyFlag(powerNotify);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Count forwarded as is; no bounds check on this side.
     */
    public void setVideoCount(int videoCount) throws JposException {

        if (!this.bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }
        try
        {
            ((IImageScanner) getProxy()).setVideoCount(objIndex, videoCount);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Rate forwarded as is; no local record is kept.
     */
    public void setVideoRate(int videoRate) throws JposException {

        if (!this.bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }
        try
        {
            ((IImageScanner) getProxy()).setVideoRate(objIndex, videoRate);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Forwarded with no local session state; stopSession is likewise a plain forward.
     */
    public void startSession() throws JposException {

        if (!this.bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }
        try
        {
            ((IImageScanner) getProxy()).startSession(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * Forwarded with no local session state to reset.
     */
    public void stopSession() throws JposException {

        if (!this.bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }
        try
        {
            ((IImageScanner) getProxy()).stopSession(objIndex);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * The file name is forwarded unchanged; this side does not check that the file exists.
     */
    public void updateFirmware(String firmwareFileName) throws JposException {

        if (!this.bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }
        try
        {
            ((IImageScanner) getProxy()).updateFirmware(objIndex, firmwareFileName);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

    /**
     * The buffer string is forwarded unchanged, like resetStatistics.
     */
    public void updateStatistics(String statisticsBuffer) throws JposException {

        if (!this.bOpen)
        {
            throw CommonUtil.generateNoOpenJposException();
        }
        try
        {
            ((IImageScanner) getProxy()).updateStatistics(objIndex, statisticsBuffer);
        }
        catch (RemoteException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (SecurityException e) {
            throw CommonUtil.convert2JposException(e);
        } catch (Exception e) {

            throw CommonUtil.generateUnknownJposException(e);
        }

    }

}
