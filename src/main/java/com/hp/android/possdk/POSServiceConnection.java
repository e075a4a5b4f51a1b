/*
 * Contract for device clients: take service bind and unbind events, track controls to notify, and
 * expose the device interface.
 */
package com.hp.android.possdk;

import android.os.IInterface;

import jpos.BaseJposControl;

public interface POSServiceConnection {
	public void onServiceConnected(IPOSControlSrv service);
	public void onServiceDisconnected();
	public void addListener(BaseJposControl listener);
	public void removeListener(BaseJposControl listener);
	public IInterface getInterface();

}
