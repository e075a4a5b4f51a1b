/*
 * Connects cash changer controls to the POS control service via one instance created on first
 * createClient call. Connect and disconnect store or clear the service, reset the cached interface
 * and are relayed to each listener; getInterface fetches ICashChanger lazily under the lock. The
 * static getProxy returns null if no client exists or no service is connected.
 */
package com.hp.android.possdk;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import jpos.BaseJposControl;

public class CashChangerClient implements POSServiceConnection {

	private static final String TAG = "POSSDK_CashChangerClient";

	private static CashChangerClient sClientInst;
	
	private IPOSControlSrv mService;
	private List<BaseJposControl> mControls;
	private ICashChanger proxy;

	private CashChangerClient() {
		mControls = new ArrayList<BaseJposControl>();
		mService = null;
		proxy = null;
	}

	public static CashChangerClient createClient() {
		if (sClientInst == null) {
			sClientInst = new CashChangerClient();
		}
		return sClientInst;
	}

	@Override
	public void onServiceConnected(IPOSControlSrv srv) {
		this.mService = srv;
		// Any interface cached from a former service would be stale after reconnect, so it is
		// cleared here.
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
				// The exception is swallowed, so proxy remains null; the caller receives null and
				// the next call retries.
				try {
					proxy = mService.getICashChanger();
				} catch (RemoteException e) {
				}
			}
			return proxy;
		}
	}

	public static ICashChanger getProxy() {
		if (sClientInst == null)
			return null;

		return (ICashChanger)sClientInst.getInterface();
	}
}
