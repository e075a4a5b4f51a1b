/*
 * Keeps one shared client that stores the POS control service given on connect, passes connect and
 * disconnect events to each registered control, and asks that service for the IBelt interface on
 * first request. Callers normally use the static getProxy, which yields null until createClient
 * has run and a service is connected.
 */
package com.hp.android.possdk;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import jpos.BaseJposControl;

public class BeltClient implements POSServiceConnection {

	private static final String TAG = "POSSDK_BeltClient";

	private static BeltClient sClientInst;
	
	private IPOSControlSrv mService;
	private List<BaseJposControl> mControls;
	private IBelt proxy;

	private BeltClient() {
		mControls = new ArrayList<BaseJposControl>();
		mService = null;
		proxy = null;
	}

	public static BeltClient createClient() {
		if (sClientInst == null) {
			sClientInst = new BeltClient();
		}
		return sClientInst;
	}

	@Override
	public void onServiceConnected(IPOSControlSrv srv) {
		this.mService = srv;
		// The cached interface belongs to the previous service object, so it is cleared and
		// fetched again from the new service on the next request.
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
				// If the remote call throws, proxy stays null and null is returned, so the next
				// call tries the service again.
				try {
					proxy = mService.getIBelt();
				} catch (RemoteException e) {
				}
			}
			return proxy;
		}
	}

	public static IBelt getProxy() {
		if (sClientInst == null)
			return null;

		return (IBelt)sClientInst.getInterface();
	}
}
