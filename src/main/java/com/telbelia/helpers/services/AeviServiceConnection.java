/*
 * Binds an Android service connection to a typed service object: when the system reports a
 * connection, the subclass's createService turns the raw binder into a T, and the result is handed
 * to the callback supplied at construction.
 */
package com.telbelia.helpers.services;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * {@link ServiceConnection} implementation for AeviServices.
 */
public abstract class AeviServiceConnection<T extends AeviService> implements ServiceConnection {

    private static final String TAG = AeviServiceConnection.class.getSimpleName();

    private AeviServiceConnectionCallback connectionCallback;

    /**
     * @param connectionCallback to get notified when service is connected
     */
    public AeviServiceConnection(AeviServiceConnectionCallback connectionCallback) {
        // Rejecting null here is what lets onServiceConnected call the callback without a check.
        if (connectionCallback == null) {
            throw new IllegalArgumentException("connectionCallback must not be null");
        }
        this.connectionCallback = connectionCallback;
    }

    /**
     * The callback field is stored as a raw type, so passing a T to onConnect is an unchecked
     * call.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        T service = createService(iBinder);
        Log.i(TAG, service.getClass().getSimpleName() + " connected");
        connectionCallback.onConnect(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }

    /**
     * Returns the {@see AeviServiceConnectionCallback} provided to this connection instance.
     */
    protected AeviServiceConnectionCallback<T> getConnectionCallback() {
        return connectionCallback;
    }

    protected abstract T createService(IBinder binder);
}
