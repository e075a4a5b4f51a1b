/*
 * Links check scanner controls to the POS control service through one instance returned by
 * createClient. On connect it keeps the service, drops the cached interface and notifies each
 * control; disconnect clears both and notifies them too. getInterface fetches ICheckScanner lazily
 * and caches it, and the static getProxy returns null before the client exists or while
 * disconnected.
 */
package com.hp.android.possdk;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import jpos.BaseJposControl;

public class CheckScannerClient implements POSServiceConnection {

	private static final String TAG = "POSSDK_CheckScannerClient";

	private static CheckScannerClient sClientInst;
	
	private IPOSControlSrv mService;
	private List<BaseJposControl> mControls;
	private ICheckScanner proxy;

	private CheckScannerClient() {
		mControls = new ArrayList<BaseJposControl>();
		mService = null;
		proxy = null;
	}

	public static CheckScannerClient createClient() {
		if (sClientInst == null) {
			sClientInst = new CheckScannerClient();
		}
		return sClientInst;
	}

	@Override
	public void onServiceConnected(IPOSControlSrv srv) {
		this.mService = srv;
		// The old interface is cleared because it was fetched from the previous service object.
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
				// If the call fails, proxy stays null, null is returned, and the next request
				// repeats the fetch.
				try {
					proxy = mService.getICheckScanner();
				} catch (RemoteException e) {
				}
			}
			return proxy;
		}
	}

	public static ICheckScanner getProxy() {
		if (sClientInst == null)
			return null;

		return (ICheckScanner)sClientInst.getInterface();
	}
}
