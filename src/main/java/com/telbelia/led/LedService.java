/*
 * Wraps an ILedService binder client so each LED call is forwarded to it, and turns a
 * RemoteException into an unchecked AeviServiceConnectionException after logging it. The client
 * starts out null and is only filled in through setInternalService, so a usable instance comes
 * from InternalLedService, whose constructor sets it; calling any method before that would reach a
 * null field.
 */
package com.telbelia.led;

import android.app.Notification;
import android.os.RemoteException;
import android.util.Log;

import com.telbelia.helpers.Version;
import com.telbelia.helpers.services.AeviService;
import com.telbelia.helpers.services.AeviServiceConnectionException;

/**
 * AeviService controlling the device LEDs.
 */
public class LedService implements AeviService {

    /**
     * The {@link Version} of {@link LedService} supported by this SDK
     */
    public static final Version COMPATIBILITY = new Version(2, 1, 0);

    private static final String TAG = LedService.class.getSimpleName();

    private ILedService service;

    /**
     * Protected, leaving setInternalService, called from subclasses such as InternalLedService, as
     * the only way the client gets set.
     */
    protected LedService() {
    }

    @Deprecated
    public void enable(Notification notification) {
        try {
            // Forwards the notification through the notify transaction; a null notification is
            // passed on as null.
            service.notify(notification);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to start a notification", e);
            throw new AeviServiceConnectionException("Could not connect to the Aevi Service", e);
        }
    }

    public void cancel() {
        try {
            service.cancel();
        } catch (RemoteException e) {
            Log.e(TAG, "Failed canceling a notification", e);
            throw new AeviServiceConnectionException("Could not connect to the Aevi Service", e);
        }
    }

    public void setLedColour(int colour) {
        try {
            service.setLedColour(colour);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to start setLedColour", e);
            throw new AeviServiceConnectionException("Could not connect to the Aevi Service", e);
        }
    }

    public void setLedSequence(LedPhase[] phases, LedSequenceParams params) {
        try {
            service.setLedSequence(phases, params);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to start setLedSequence", e);
            throw new AeviServiceConnectionException("Could not connect to the Aevi Service", e);
        }
    }

    /**
     * Set the internal service, populated by {@link LedServiceProvider}/{@link LedServiceConnection}
     *
     * @param client internal service
     */
    protected void setInternalService(ILedService client) {
        // Replaces any previous client; every later call goes to the new one.
        this.service = client;
    }
}
