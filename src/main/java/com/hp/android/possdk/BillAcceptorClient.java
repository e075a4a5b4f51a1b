/*
 * Acts as the single bridge between the POS control service and bill acceptor controls. On connect
 * it stores the service, drops any cached interface and tells each listener; getInterface then
 * fetches IBillAcceptor once and reuses it. The static getProxy returns null if createClient was
 * never called or no service is connected.
 */
package com.hp.android.possdk;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import jpos.BaseJposControl;

public class BillAcceptorClient implements POSServiceConnection {

	private static final String TAG = "POSSDK_BillAcceptorClient";

	private static BillAcceptorClient sClientInst;
	
	private IPOSControlSrv mService;
	private List<BaseJposControl> mControls;
	private IBillAcceptor proxy;

	private BillAcceptorClient() {
		mControls = new ArrayList<BaseJposControl>();
		mService = null;
		proxy = null;
	}

	public static BillAcceptorClient createClient() {
		if (sClientInst == null) {
			sClientInst = new BillAcceptorClient();
		}
		return sClientInst;
	}

	@Override
	public void onServiceConnected(IPOSControlSrv srv) {
		this.mService = srv;
		// Clearing proxy here keeps getInterface from handing out an interface taken from an older
		// service.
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
				// A RemoteException is swallowed, leaving proxy null; the caller gets null and a
				// later call retries.
				try {
					proxy = mService.getIBillAcceptor();
				} catch (RemoteException e) {
				}
			}
			return proxy;
		}
	}

	public static IBillAcceptor getProxy() {
		if (sClientInst == null)
			return null;

		return (IBillAcceptor)sClientInst.getInterface();
	}
}
