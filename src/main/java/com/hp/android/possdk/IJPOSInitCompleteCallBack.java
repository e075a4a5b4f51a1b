package com.hp.android.possdk;

/**
 * Told once, when the POS control service is first connected and every device client has its
 * binding (see POSControlSrvClient.onServiceConnected).
 */
public interface IJPOSInitCompleteCallBack {
	public void onComplete();
}
