/*
 * Digital entry command for phone number input, storing JsonDigitalEntryPhoneNumberSettings as its
 * DigitalEntrySettings.
 */
package com.alnolix.fr.jc3api.json;

public class JsonCommandDigitalEntryPhoneNumber extends JsonCommandDigitalEntry {
	public JsonCommandDigitalEntryPhoneNumber(int timeout, boolean hideCancel,
			JsonDigitalEntryPhoneNumberSettings jsonDigitalEntryPhoneNumberSettings) {
		super(timeout, hideCancel);
		setDigitalEntrySettings(jsonDigitalEntryPhoneNumberSettings);
	}

}
