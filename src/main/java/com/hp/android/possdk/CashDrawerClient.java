/*
 * Gives cash drawer controls one shared link to the POS control service. Service events replace
 * the stored service, reset the cached interface and reach each registered control; getInterface
 * fetches ICashDrawer from the service once and returns that object until the next connect or
 * disconnect. getProxy returns null before createClient or while no service is held.
 */
package com.hp.android.possdk;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import jpos.BaseJposControl;

public class CashDrawerClient implements POSServiceConnection {

	private static final String TAG = "POSSDK_CashDrawerClient";

	private static CashDrawerClient sClientInst;
	
	private IPOSControlSrv mService;
	private List<BaseJposControl> mControls;
	private ICashDrawer proxy;

	private CashDrawerClient() {
		mControls = new ArrayList<BaseJposControl>();
		mService = null;
		proxy = null;
	}

	public static CashDrawerClient createClient() {
		if (sClientInst == null) {
			sClientInst = new CashDrawerClient();
		}
		return sClientInst;
	}

	@Override
	public void onServiceConnected(IPOSControlSrv srv) {
		this.mService = srv;
		// Reset so the next getInterface call takes its interface from this service, not from the
		// one before.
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
				// On a RemoteException proxy is left null and null is returned, so a later call
				// tries the fetch again.
				try {
					proxy = mService.getICashDrawer();
				} catch (RemoteException e) {
				}
			}
			return proxy;
		}
	}

	public static ICashDrawer getProxy() {
		if (sClientInst == null)
			return null;

		return (ICashDrawer)sClientInst.getInterface();
	}
}
