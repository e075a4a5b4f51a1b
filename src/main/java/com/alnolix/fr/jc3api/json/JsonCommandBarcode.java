/*
 * Shared base of the barcode configure and read commands, adding the settings object serialized
 * under BarcodeSettings.
 */
package com.alnolix.fr.jc3api.json;

import com.google.gson.annotations.SerializedName;

public abstract class JsonCommandBarcode extends JsonCommand {
	@SerializedName("BarcodeSettings")
	private JsonBarcodeSettings barcodeSettings;

	public JsonBarcodeSettings getBarcodeSettings() {
		return barcodeSettings;
	}

	public void setBarcodeSettings(JsonBarcodeSettings barcodeSettings) {
		this.barcodeSettings = barcodeSettings;
	}

}
