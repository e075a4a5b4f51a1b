package com.alnolix.fr.jc3api.json;

import com.alnolix.fr.jc3api.json.JsonEnums.Operations;

/**
 * The Class JsonOperationBarcodeRead.
 */
public class JsonOperationBarcodeRead extends JsonOperation 
{
	
	/**
	 * Returns the instance of JsonOperationBarcodeRead.
	 *
	 * @param inactivityTimeout the inactivity timeout
	 * @return the JsonOperationBarcodeRead instance
	 */
	public static JsonOperationBarcodeRead getInstance(int inactivityTimeout)
	{
        JsonOperationBarcodeRead out = new JsonOperationBarcodeRead();
        out.setName(Operations.BARCODE_READ);
        // The caller's timeout is passed through unchecked; pass -1 to get the same no-timeout
        // behaviour as JsonOperation.getInstance.
        out.setInactivityTimeout(inactivityTimeout);
        return out;
	}
	
}
