/*
 * Runs MPOS processes inside a bound Android service whose binder hands callers the service
 * instance itself. Binding registers the service in the Injector under Service.class, and
 * unbinding closes the process manager and the dongle before removing that registration.
 * runProcess refuses to start while the manager is locked and otherwise returns an MposResult
 * around a lazy Observable. On subscription, run calls the manager's start and emits either its
 * Result or the thrown error to the subscriber.
 */
package com.zenrovia.mpos.sdk.process.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zenrovia.mpos.sdk.MposResult;
import com.zenrovia.mpos.sdk.device.DongleDevice;
import com.zenrovia.mpos.sdk.device.error.DongleDeviceException;
import com.zenrovia.mpos.sdk.di.Injector;
import com.zenrovia.mpos.sdk.error.MposException;
import com.zenrovia.mpos.sdk.process.MposProcessor;
import com.zenrovia.mpos.sdk.process.manager.MposProcessManager;
import com.zenrovia.mpos.sdk.process.manager.Result;
import com.zenrovia.mpos.sdk.util.logs.Log;

import rx.Observable;
import rx.Subscriber;

public class MposProcessorService extends Service {
    private static final String TAG = MposProcessorService.class.getSimpleName();

    private final IBinder mBinder = new LocalBinder();
    MposProcessManager mposProcessManager;
    DongleDevice dongleDevice;

    public class LocalBinder extends Binder {
        public MposProcessorService getService() {
            return MposProcessorService.this;
        }
    }

    /**
     * The manager and dongle are looked up once, when the system creates the service, and kept in
     * fields for close and runProcess to use.
     */
    public MposProcessorService() {
        mposProcessManager = Injector.get(MposProcessManager.class);
        dongleDevice = Injector.get(DongleDevice.class);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The same binder instance is returned on every bind.
        Injector.add(this, Service.class);
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Closing happens before the Injector entry is removed, so the service stays resolvable
        // until its resources are released.
        close();
        Injector.remove(Service.class);
        return super.onUnbind(intent);
    }

    /**
     * The manager is closed first, then the dongle. A DongleDeviceException is only logged, so
     * unbinding still goes on to remove the registration.
     */
    private void close() {
        mposProcessManager.close();

        try {
            dongleDevice.close();
        } catch (DongleDeviceException e) {
            Log.e(TAG, "closeInformationDialog service error", e);
        }
    }

    /**
     * Looks the manager up again with getOrNull instead of using the field. It returns false when
     * none is registered, and true only when one is registered and not locked.
     */
    public boolean isReady() {
        MposProcessManager mposProcessManager = Injector.getOrNull(MposProcessManager.class);
        if (mposProcessManager != null) {
            return !mposProcessManager.isLocked();
        }
        return false;
    }

    /**
     * The lock is checked only at call time. Nothing runs until the returned observable is
     * subscribed, and because Observable.create is used, each subscription calls run and starts
     * the process again.
     */
    public MposResult runProcess(Class<? extends MposProcessor> mposProcessor, final Activity activity) throws MposException {
        Log.v(TAG, "runProcess ::::> " + mposProcessor.getSimpleName());
        if (mposProcessManager.isLocked()) {
            throw new MposException("MPOS_INTERNAL_ERROR", "runProcess :: is Locked !");
        }

        final Class<? extends MposProcessor> processClass = mposProcessor;

        Observable<Result> obs = Observable.<Result>create(new Observable.OnSubscribe<Result>() {
            @Override
            public void call(Subscriber<? super Result> subscriber) {
                run(subscriber, processClass);
            }
        });
        return new MposResult(obs);
    }

    /**
     * Runs on whichever thread subscribes. Catching Throwable turns any failure in start into
     * onError instead of letting it escape to the subscriber's thread.
     */
    public void run(Subscriber<? super Result> subscriber, Class<? extends MposProcessor> mposProcessor) {
        try {
            Log.i(TAG, "runProcess start ...");
            Result result = mposProcessManager.start(mposProcessor);
            Log.i(TAG, "runProcess ok.");
            subscriber.onNext(result);
        } catch (Throwable e) {
            Log.e(TAG, "runProcess error", e);
            subscriber.onError(e);
        }
        Log.i(TAG, "runProcess complete!");

        subscriber.onCompleted();
    }

}
