/*
 * Relays connect and disconnect notices from the POS control service to each registered control.
 * It supplies the lights interface, obtained lazily from the bound service and cached per
 * connection.
 */
package com.hp.android.possdk;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import jpos.BaseJposControl;

public class LightsClient implements POSServiceConnection {
	private static final String TAG = "POSSDK_LightsClient";

	/**
	 * Listeners in registration order; removeListener drops only the first matching entry.
	 */
	private List<BaseJposControl> mControls = new ArrayList<BaseJposControl>();
	private IPOSControlSrv mService = null;
	private ILights proxy = null;

	private static LightsClient sClientInst;

	private LightsClient() {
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
		mService = null;
		// Cleared so no proxy from the lost binding is handed out after reconnecting.
		proxy = null;
		for (int i = 0; i < mControls.size(); i++)
			mControls.get(i).onServiceDisconnected();
	}

	@Override
	public void addListener(BaseJposControl p) {
		if (p != null)
			mControls.add(p);
	}

	@Override
	public void removeListener(BaseJposControl p) {
		mControls.remove(p);
	}

	@Override
	public IInterface getInterface() {
		// The lock keeps two threads from both fetching and assigning the proxy at once.
		synchronized (this) {
			if (mService == null)
				return null;
			if (proxy == null) {
				try {
					proxy = mService.getILights();
				} catch (RemoteException e) {
				}
			}
			return proxy;
		}
	}

	public static ILights getProxy() {
		if (sClientInst == null)
			return null;

		// Returns null if no client exists yet, no service is bound, or the fetch failed.
		return (ILights)sClientInst.getInterface();
	}

	public static LightsClient createClient() {
		if (sClientInst == null)
			sClientInst = new LightsClient();

		return sClientInst;
	}
}
