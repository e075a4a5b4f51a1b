package com.alnolix.fr.jc3api.json;

import com.alnolix.fr.jc3api.json.JsonEnums.DigitalEntrySubTypes;
import com.alnolix.fr.jc3api.json.JsonEnums.OperationStatuses;

/**
 * Response to a phone number digital entry. A number that was not confirmed is reported as
 * failed; a number given with a country code is international.
 */
public class JsonResponseDigitalEntryPhoneNumber extends JsonResponseDigitalEntry {

	public JsonResponseDigitalEntryPhoneNumber(OperationStatuses status, String statusInfo, String phoneNumber,
			boolean confirmed, String preferredCountryCode) {
		super(confirmed ? status : OperationStatuses.FAILED, statusInfo, null, DigitalEntrySubTypes.PHONENUMBER,
				(preferredCountryCode != null) && (preferredCountryCode.length() > 0),
				((preferredCountryCode != null) && (preferredCountryCode.length() > 0) ? preferredCountryCode : "") + phoneNumber);
	}
}
