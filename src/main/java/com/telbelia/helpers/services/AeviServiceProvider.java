package com.telbelia.helpers.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.telbelia.helpers.services.internal.ConnectionConstants;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base implementation of Service connection logic.
 */
public abstract class AeviServiceProvider<T extends AeviService> implements Closeable {

    private static final String TAG = AeviServiceProvider.class.getSimpleName();

    protected Context context;
    /**
     * Holds one unbind task per connect call; close runs them in the order the connections were
     * made.
     */
    private Collection<Closeable> connectionCloseTasks = new ArrayList<>();

    public static final String SERVICES_ACTION_PREFIX = "com.telbelia.services";

    /**
     * @param context to use to connect to service
     */
    public AeviServiceProvider(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        this.context = context;
    }

    /**
     * Connect to {@link com.telbelia.helpers.services.AeviService} specified in {@link AeviServiceProvider} implementation.
     *
     * @param connectionCallback callback to get notified when {@link com.telbelia.helpers.services.AeviService} is connected
     */
    public void connect(AeviServiceConnectionCallback<T> connectionCallback) {
        if (connectionCallback == null) {
            throw new IllegalArgumentException("connectionCallback must not be null");
        }

        // A new connection is made on every call, so each connect binds separately and needs its
        // own unbind.
        final ServiceConnection serviceConnection = createConnection(connectionCallback);
        Intent intent = createIntent();
        addExtraDetails(intent);

        // The bindService result is not checked; the unbind task is recorded either way.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        // Store connection so we can close it later
        connectionCloseTasks.add(new Closeable() {
            @Override
            public void close() {
                context.unbindService(serviceConnection);
            }
        });
    }

    /**
     * Tells the bound service which package and SDK version is connecting.
     */
    private void addExtraDetails(Intent intent) {
        intent.putExtra(ConnectionConstants.EXTRA_PACKAGE_NAME, context.getPackageName());
        intent.putExtra(ConnectionConstants.EXTRA_SDK_VERSION, "2.7.2");
    }

    /**
     * Unbinds all connections created by {@link #connect}.
     */
    @Override
    public void close() {
        // Entries are removed from the list once they are closed.
        for (Closeable closeable : connectionCloseTasks) {
            // Closeable.close declares IOException, so the catch is required even though the tasks
            // from connect never throw it.
            try {
                closeable.close();
            } catch (IOException e) {
                Log.i(TAG, "failed closing service connection", e);
            }
        }
        connectionCloseTasks.clear();
    }

    /**
     * Build the service action represented by the given AeviService interface. For example,
     * passing in {@code PaymentService.class} will return {@code com.telbelia.services.PaymentService}.
     */
    public static String getServiceAction(Class<? extends AeviService> clazz) {
        // Only the simple name is used, so interfaces with the same simple name in different
        // packages share one action.
        return SERVICES_ACTION_PREFIX + "." + clazz.getSimpleName();
    }

    /**
     * Build an implicit intent (explicit if there is only one result) representing the given
     * AeviService interface.
     */
    public static Intent getServiceIntent(Context context, Class<? extends AeviService> clazz) {
        return convertImplicitIntentToExplicitIntent(context, new Intent(getServiceAction(clazz)));
    }

    /**
     * Take an implicit intent, and if only a single service resolves it, convert to an explicit intent.
     */
    public static Intent convertImplicitIntentToExplicitIntent(Context context, Intent implicitIntent) {
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(implicitIntent, 0);
        // With zero or several matches, or no serviceInfo, the implicit intent is returned
        // unchanged.
        if (services != null && services.size() == 1 && services.get(0).serviceInfo != null) {
            ResolveInfo ri = services.get(0);
            ComponentName component = new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
            // The intent is copied so the caller's intent is not modified.
            Intent explicitIntent = new Intent(implicitIntent);
            explicitIntent.setComponent(component);
            return explicitIntent;
        }
        return implicitIntent;
    }

    /**
     * @return Service specific intent to connect to
     */
    protected abstract Intent createIntent();

    /**
     * @param connectionCallback callback to get notified when {@link AeviService} is connected
     * @return specific {@link ServiceConnection} to use for binding
     */
    protected abstract ServiceConnection createConnection(AeviServiceConnectionCallback<T> connectionCallback);
}
