/*
 * Tracks the POS control service for biometrics controls through one shared instance made by
 * createClient. Service events update the stored service, clear the cached interface and are
 * passed on to each listener in order; getInterface obtains IBiometrics from the service once and
 * keeps it. The static getProxy gives null until the client exists and is connected.
 */
package com.hp.android.possdk;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import jpos.BaseJposControl;

public class BiometricsClient implements POSServiceConnection {

	private static final String TAG = "POSSDK_BiometricsClient";

	private static BiometricsClient sClientInst;
	
	private IPOSControlSrv mService;
	private List<BaseJposControl> mControls;
	private IBiometrics proxy;

	private BiometricsClient() {
		mControls = new ArrayList<BaseJposControl>();
		mService = null;
		proxy = null;
	}

	public static BiometricsClient createClient() {
		if (sClientInst == null) {
			sClientInst = new BiometricsClient();
		}
		return sClientInst;
	}

	@Override
	public void onServiceConnected(IPOSControlSrv srv) {
		this.mService = srv;
		// Without this reset, a reconnect would keep returning the interface fetched from the
		// earlier service.
		this.proxy = null;
		for (int i = 0; i < mControls.size(); i++)
			(mControls.get(i)).onServiceConnected();
	}

	@Override
	public void onServiceDisconnected() {
		this.mService = null;
		this.proxy = null;
		for (int i = 0; i < mControls.size(); i++)
			(mControls.get(i)).onServiceDisconnected();
	}

	@Override
	public void addListener(BaseJposControl c) {
		if (c != null)
			mControls.add(c);
	}

	@Override
	public void removeListener(BaseJposControl c) {
		mControls.remove(c);
	}


	@Override
	public IInterface getInterface() {
		synchronized (this) {
			if (mService == null)
				return null;

			if (proxy == null) {
				// Errors from the remote call are ignored; proxy remains null, so this call
				// returns null and the next one tries again.
				try {
					proxy = mService.getIBiometrics();
				} catch (RemoteException e) {
				}
			}
			return proxy;
		}
	}

	public static IBiometrics getProxy() {
		if (sClientInst == null)
			return null;

		return (IBiometrics)sClientInst.getInterface();
	}
}
