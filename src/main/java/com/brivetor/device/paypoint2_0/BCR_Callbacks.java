/*
 * Implements the Honeywell USB connection, barcode and image listener interfaces by writing one
 * debug log line per event. Barcode and image bytes are ignored, while connection events log the
 * state's text.
 */
package com.brivetor.device.paypoint2_0;

import android.util.Log;

import honeywell.hedc_usb_com.HEDCUsbCom;

public class BCR_Callbacks implements HEDCUsbCom.OnConnectionStateListener,
		HEDCUsbCom.OnBarcodeListener, HEDCUsbCom.OnImageListener {
	String TAG = "BCR_Callbacks";
	
	public void OnBarcodeData(byte[] barcodeData, int nLength) {
		Log.d(TAG, "OnBarcodeData Received");
	}

	public void OnImageData(byte[] imageData, int nLength) {
		Log.d(TAG, "OnImageData Received");
	}

	public void OnConnectionStateEvent(HEDCUsbCom.ConnectionState state) {
		Log.d(TAG, "OnConnectionStateEvent Received, " + state.toString());
		
	}
}
