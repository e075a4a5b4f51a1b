/*
 * Supplies the system bar service intent and connection to the provider base class, but overrides
 * connect so that it only logs an error.
 */
package com.telbelia.systembar;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import com.telbelia.helpers.services.AeviServiceConnectionCallback;
import com.telbelia.helpers.services.AeviServiceProvider;

/**
 * A system bar service provider that connects to and binds with the service asynchronously
 *
 * @deprecated This feature is not supported in Android 5.0+
 */
@Deprecated
public class SystemBarServiceProvider extends AeviServiceProvider<SystemBarService> {

    public SystemBarServiceProvider(Context context) {
        super(context);
    }

    @Override
    protected Intent createIntent() {
        return getServiceIntent(context, SystemBarService.class);
    }

    @Override
    protected ServiceConnection createConnection(AeviServiceConnectionCallback<SystemBarService> connectionCallback) {
        // Each call makes a new connection, which wraps the received binder in an
        // InternalSystemBarService.
        return new SystemBarServiceConnection(connectionCallback);
    }

    @Override
    public void connect(AeviServiceConnectionCallback<SystemBarService> connectionCallback) {
        Log.e("SystemBarServiceProvider", "This API is not supported on this OS version. " +
                "Please update your application to use immersive mode for Lollipop and above");
    }
}
