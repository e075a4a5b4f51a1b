/*
 * Supplies bump bar controls with a shared link to the POS control service. The one instance from
 * createClient records the service on connect, resets its cached interface and notifies each
 * control; getInterface fetches IBumpBar lazily and caches it. Static getProxy returns null before
 * createClient or when no service is held.
 */
package com.hp.android.possdk;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import jpos.BaseJposControl;

public class BumpBarClient implements POSServiceConnection {

	private static final String TAG = "POSSDK_BumpBarClient";

	private static BumpBarClient sClientInst;
	
	private IPOSControlSrv mService;
	private List<BaseJposControl> mControls;
	private IBumpBar proxy;

	private BumpBarClient() {
		mControls = new ArrayList<BaseJposControl>();
		mService = null;
		proxy = null;
	}

	public static BumpBarClient createClient() {
		if (sClientInst == null) {
			sClientInst = new BumpBarClient();
		}
		return sClientInst;
	}

	@Override
	public void onServiceConnected(IPOSControlSrv srv) {
		this.mService = srv;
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
		// A null control is ignored; adding the same control twice makes it receive each event
		// twice, and removeListener takes out only one copy.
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
				// When this throws, proxy is left null and returned as null, so the lookup repeats
				// on the next call.
				try {
					proxy = mService.getIBumpBar();
				} catch (RemoteException e) {
				}
			}
			return proxy;
		}
	}

	public static IBumpBar getProxy() {
		if (sClientInst == null)
			return null;

		return (IBumpBar)sClientInst.getInterface();
	}
}
