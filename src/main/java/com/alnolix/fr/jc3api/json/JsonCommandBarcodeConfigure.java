/*
 * Barcode configure command: an operation built from BARCODE_CONFIGURE alone, plus the settings to
 * apply.
 */
package com.alnolix.fr.jc3api.json;

import com.alnolix.fr.jc3api.json.JsonEnums.Operations;

public class JsonCommandBarcodeConfigure extends JsonCommandBarcode {

	public JsonCommandBarcodeConfigure(JsonBarcodeSettings barcodeSettings) {
		super();
		setOperation(JsonOperation.getInstance(Operations.BARCODE_CONFIGURE));
		setBarcodeSettings(barcodeSettings);
	}

}
