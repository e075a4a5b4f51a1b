/*
 * Barcode read command whose operation object carries the timeout, alongside the reader settings.
 */
package com.alnolix.fr.jc3api.json;

public class JsonCommandBarcodeRead extends JsonCommandBarcode {

	public JsonCommandBarcodeRead(int timeout, JsonBarcodeSettings barcodeSettings) {
		super();
		setOperation(JsonOperationBarcodeRead.getInstance(timeout));
		setBarcodeSettings(barcodeSettings);
	}

}
