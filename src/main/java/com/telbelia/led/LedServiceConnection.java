/*
 * Turns the binder received on connection into a LedService by wrapping the result of
 * ILedService.Stub.asInterface in InternalLedService.
 */
package com.telbelia.led;

import android.os.IBinder;

import com.telbelia.helpers.services.AeviServiceConnection;
import com.telbelia.helpers.services.AeviServiceConnectionCallback;

/**
 * {@link android.content.ServiceConnection} implementation to bind to {@link LedService}.
 */
class LedServiceConnection extends AeviServiceConnection<LedService> {

    public LedServiceConnection(AeviServiceConnectionCallback connectionCallback) {
        super(connectionCallback);
    }

    @Override
    protected LedService createService(IBinder iBinder) {
        // asInterface returns null only for a null binder, which InternalLedService then rejects
        // with IllegalArgumentException.
        return new InternalLedService(ILedService.Stub.asInterface(iBinder));
    }
}
