/*
 * Supplies the SDK's shared objects to Injector from load: a service connection, a config, a
 * process manager, a dongle device and a server. Constants flags choose dump or real
 * implementations of the dongle and the server. The service connection adds the bound
 * MposProcessorService to Injector on connect and removes it on disconnect, so that entry is
 * present only while the service is bound.
 */
package com.zenrovia.mpos.sdk.di.module;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zenrovia.mpos.sdk.Config;
import com.zenrovia.mpos.sdk.Constants;
import com.zenrovia.mpos.sdk.device.DongleDevice;
import com.zenrovia.mpos.sdk.device.dump.DumpDongleDevice;
import com.zenrovia.mpos.sdk.device.spire.SpireDongleDevice;
import com.zenrovia.mpos.sdk.di.Injector;
import com.zenrovia.mpos.sdk.di.Module;
import com.zenrovia.mpos.sdk.process.manager.MposProcessManager;
import com.zenrovia.mpos.sdk.process.service.MposProcessorService;
import com.zenrovia.mpos.sdk.server.MposServer;
import com.zenrovia.mpos.sdk.server.dump.DumpServerImpl;
import com.zenrovia.mpos.sdk.server.mpos.MposServerImpl;
import com.zenrovia.mpos.sdk.util.logs.Log;

public class BaseModule extends Module {
    private static final String TAG = "BaseModule";

    @Override
    public void load() {

        provide(registerService(), ServiceConnection.class);
        provides(config(),
                mposProcessManager());
        provide(dongle(), DongleDevice.class);

        provide(mposServer(), MposServer.class);

    }

    private MposServer mposServer() {
        // Both branches return an MposServer, and load provides the result under that type, so
        // callers are unaffected by which one is chosen.
        if (Constants.USE_DUMP_SERVER) {
            return new DumpServerImpl();
        }else {
            return new MposServerImpl();
        }

    }

    Config config() {
        return new Config();
    }

    MposProcessManager mposProcessManager() {
        return new MposProcessManager();
    }

    DongleDevice dongle() {
        // As with the server, USE_DUMP_DONGLE selects DumpDongleDevice over SpireDongleDevice.
        if (Constants.USE_DUMP_DONGLE) {
            return new DumpDongleDevice();
        } else {
            return new SpireDongleDevice();
        }
    }

    ServiceConnection registerService() {
        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className,
                                           IBinder service) {

                Log.w(TAG, "MposProcessorService onServiceConnected");
                // The cast assumes the binder is MposProcessorService's LocalBinder; any other
                // IBinder would throw ClassCastException here.
                MposProcessorService.LocalBinder binder = (MposProcessorService.LocalBinder) service;
                Injector.add(binder.getService(), MposProcessorService.class);

            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                Log.w(TAG, "MposProcessorService onServiceDisconnected");
                // Removing by MposProcessorService.class mirrors the key used when the service was
                // added on connect.
                Injector.remove(MposProcessorService.class);

            }
        };
    }
}
