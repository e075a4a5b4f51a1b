package com.telbelia.helpers.services;

/**
 * Callback to be notified when {@link AeviService} is connected.
 */
public interface AeviServiceConnectionCallback<T extends AeviService> {

    /**
     * Called from onServiceConnected, which may run again after the service restarts.
     */
    void onConnect(T service);
}
