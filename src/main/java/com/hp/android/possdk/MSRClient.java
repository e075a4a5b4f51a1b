/*
 * Maintains a single MSR client that mirrors the POS control service connection state for its
 * registered controls. It serves the MSR interface, asking the service for it once per connection
 * and caching the result.
 */
package com.hp.android.possdk;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import jpos.BaseJposControl;

public class MSRClient implements POSServiceConnection {
	private static final String TAG = "POSSDK_MSRClient";

	private List<BaseJposControl> mControls = new ArrayList<BaseJposControl>();
	private IPOSControlSrv mService = null;
	private IMSR proxy = null;

	private static MSRClient sClientInst;

	private MSRClient() {
	}

	@Override
	public void onServiceConnected(IPOSControlSrv s) {
		mService = s;
		proxy = null;
		for (int i = 0; i < mControls.size(); i++)
			mControls.get(i).onServiceConnected();
	}

	@Override
	public void onServiceDisconnected() {
		// Both fields are cleared before listeners are told, so a control reacting to the
		// disconnect sees getInterface return null.
		mService = null;
		proxy = null;
		for (int i = 0; i < mControls.size(); i++)
			mControls.get(i).onServiceDisconnected();
	}

	@Override
	public void addListener(BaseJposControl p) {
		// Null listeners are ignored; duplicates are not checked.
		if (p != null)
			mControls.add(p);
	}

	@Override
	public void removeListener(BaseJposControl p) {
		mControls.remove(p);
	}

	@Override
	public IInterface getInterface() {
		synchronized (this) {
			if (mService == null)
				return null;
			if (proxy == null) {
				try {
					proxy = mService.getIMSR();
				} catch (RemoteException e) {
				}
			}
			return proxy;
		}
	}

	public static IMSR getProxy() {
		if (sClientInst == null)
			return null;

		return (IMSR)sClientInst.getInterface();
	}

	/**
	 * Lazy singleton; the private constructor makes this the only way to obtain an instance.
	 */
	public static MSRClient createClient() {
		if (sClientInst == null)
			sClientInst = new MSRClient();

		return sClientInst;
	}
}
