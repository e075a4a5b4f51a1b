package com.telbelia.systembar;

import android.os.IBinder;

import com.telbelia.helpers.services.AeviServiceConnection;
import com.telbelia.helpers.services.AeviServiceConnectionCallback;

/**
 * {@link android.content.ServiceConnection} for connecting and binding to the system bar service
 *
 * @deprecated This feature is not supported in Android 5.0+
 */
@Deprecated
class SystemBarServiceConnection extends AeviServiceConnection<SystemBarService> {

    public SystemBarServiceConnection(AeviServiceConnectionCallback<SystemBarService> callback) {
        super(callback);
    }

    @Override
    protected SystemBarService createService(IBinder iBinder) {
        // Wraps the binder, but the resulting service never calls it.
        return new InternalSystemBarService(ISystemBarService.Stub.asInterface(iBinder));
    }

}
