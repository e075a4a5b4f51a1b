/*
 * Serves CAT controls through one shared client that stores the POS control service, clears its
 * cached interface on each connect or disconnect, and forwards those events to every registered
 * control. getInterface asks the service for ICAT the first time and then returns the cached
 * object. getProxy returns null before createClient or while disconnected.
 */
package com.hp.android.possdk;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import jpos.BaseJposControl;

public class CATClient implements POSServiceConnection {

	private static final String TAG = "POSSDK_CATClient";

	private static CATClient sClientInst;
	
	private IPOSControlSrv mService;
	private List<BaseJposControl> mControls;
	private ICAT proxy;

	private CATClient() {
		mControls = new ArrayList<BaseJposControl>();
		mService = null;
		proxy = null;
	}

	public static CATClient createClient() {
		if (sClientInst == null) {
			sClientInst = new CATClient();
		}
		return sClientInst;
	}

	@Override
	public void onServiceConnected(IPOSControlSrv srv) {
		this.mService = srv;
		// The interface is tied to the service it came from, so it is dropped and refetched from
		// the new service.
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
				// A failed remote call leaves proxy null, so null is returned and the fetch is
				// tried again next time.
				try {
					proxy = mService.getICAT();
				} catch (RemoteException e) {
				}
			}
			return proxy;
		}
	}

	public static ICAT getProxy() {
		if (sClientInst == null)
			return null;

		return (ICAT)sClientInst.getInterface();
	}
}
