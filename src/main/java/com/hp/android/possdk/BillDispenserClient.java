/*
 * Holds one process-wide client that links bill dispenser controls to the POS control service.
 * Connect and disconnect events reset the cached interface and are forwarded to every registered
 * control, while getInterface lazily fetches IBillDispenser under the instance lock. getProxy
 * reaches it statically and returns null before createClient or while disconnected.
 */
package com.hp.android.possdk;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import jpos.BaseJposControl;

public class BillDispenserClient implements POSServiceConnection {

	private static final String TAG = "POSSDK_BillDispenserClient";

	private static BillDispenserClient sClientInst;
	
	private IPOSControlSrv mService;
	private List<BaseJposControl> mControls;
	private IBillDispenser proxy;

	private BillDispenserClient() {
		mControls = new ArrayList<BaseJposControl>();
		mService = null;
		proxy = null;
	}

	public static BillDispenserClient createClient() {
		if (sClientInst == null) {
			sClientInst = new BillDispenserClient();
		}
		return sClientInst;
	}

	@Override
	public void onServiceConnected(IPOSControlSrv srv) {
		this.mService = srv;
		// A new service means any interface from the old one is stale, so it is reset before
		// listeners are told.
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
				// On failure proxy stays null, so null is returned now and the fetch is retried on
				// the next call.
				try {
					proxy = mService.getIBillDispenser();
				} catch (RemoteException e) {
				}
			}
			return proxy;
		}
	}

	public static IBillDispenser getProxy() {
		if (sClientInst == null)
			return null;

		return (IBillDispenser)sClientInst.getInterface();
	}
}
