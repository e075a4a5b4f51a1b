/*
 * Supplies the LedService-specific pieces for the base provider's connect: the intent for action
 * com.telbelia.services.LedService, made explicit when exactly one service resolves it, and a
 * LedServiceConnection that delivers a LedService to the callback once bound.
 */
package com.telbelia.led;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.telbelia.helpers.services.AeviServiceConnectionCallback;
import com.telbelia.helpers.services.AeviServiceProvider;

/**
 * Provides LedService instances.
 *
 * @see com.telbelia.helpers.services.AeviServiceProvider
 */
public class LedServiceProvider extends AeviServiceProvider<LedService> {

    /**
     * @param context to use to connect to service
     */
    public LedServiceProvider(Context context) {
        super(context);
    }

    @Override
    protected Intent createIntent() {
        return AeviServiceProvider.getServiceIntent(context, LedService.class);
    }

    @Override
    protected ServiceConnection createConnection(AeviServiceConnectionCallback<LedService> connectionCallback) {
        return new LedServiceConnection(connectionCallback);
    }
}
