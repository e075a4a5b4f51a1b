package com.hp.android.possdk;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import jpos.BaseJposControl;

/**
 * Singleton that holds the control-service binding and hands out a cached IElectronicJournal proxy to
 * registered JavaPOS controls.
 */
public class ElectronicJournalClient implements POSServiceConnection {
    private static final String TAG = "POSSDK_ElectronicJournalClient";
    private IPOSControlSrv mService = null;
    private IElectronicJournal proxy = null;
    private List<BaseJposControl> mControls = new ArrayList<BaseJposControl>();
    private static ElectronicJournalClient sClientInst = null;

    private ElectronicJournalClient() {
    }

    @Override
    public void onServiceConnected(IPOSControlSrv service) {
        mService = service;
        // The cached proxy came from the previous binding, so it is dropped and fetched again on
        // the next getInterface().
        proxy = null;
        for (int i = 0; i < mControls.size(); i++) {
            mControls.get(i).onServiceConnected();
        }
    }

    @Override
    public void onServiceDisconnected() {
        mService = null;
        proxy = null;
        for (int i = 0; i < mControls.size(); i++) {
            mControls.get(i).onServiceDisconnected();
        }
    }

    @Override
    public void addListener(BaseJposControl listener) {
        if (listener != null) {
            mControls.add(listener);
        }
    }

    @Override
    public void removeListener(BaseJposControl listener) {
        mControls.remove(listener);
    }

    @Override
    public IInterface getInterface() {
        // Locked so that concurrent callers fetch the proxy only once per binding.
        synchronized (this) {
            if (mService == null) {
                return null;
            }

            if (proxy == null) {
                try {
                    // If this throws, proxy stays null, so null is returned and the next call
                    // tries again.
                    proxy = mService.getIElectronicJournal();
                } catch (RemoteException e) {

                }
            }

            return proxy;
        }
    }

    public static ElectronicJournalClient createClient() {
        // Lazily creates the single instance; every later call returns the same object.
        if (sClientInst == null) {
            sClientInst = new ElectronicJournalClient();
        }

        return sClientInst;
    }

    public static IElectronicJournal getProxy() {
        // Returns null until createClient() has run or while no service is bound.
        if (sClientInst == null) {
            return null;
        }

        return (IElectronicJournal) sClientInst.getInterface();
    }
}
