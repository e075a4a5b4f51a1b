package com.alnolix.fr.jc3api.json;

import com.alnolix.fr.jc3api.json.JsonEnums.DigitalEntrySubTypes;
import com.alnolix.fr.jc3api.json.JsonEnums.OperationStatuses;

/**
 * Response to a code digital entry: the answer is the hashed code when there is one, otherwise
 * the code as entered (or scanned).
 */
public class JsonResponseDigitalEntryCode extends JsonResponseDigitalEntry {

	public JsonResponseDigitalEntryCode(OperationStatuses status, String statusInfo, String barcode, String hashedBarcode) {
		super(status, statusInfo, null, DigitalEntrySubTypes.CODE, false, hashedBarcode != null ? hashedBarcode : barcode);
	}
}
