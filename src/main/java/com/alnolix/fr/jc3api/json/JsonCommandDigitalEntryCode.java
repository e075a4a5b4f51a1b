/*
 * Digital entry command for code input, storing JsonDigitalEntryCodeSettings as its
 * DigitalEntrySettings.
 */
package com.alnolix.fr.jc3api.json;

public class JsonCommandDigitalEntryCode extends JsonCommandDigitalEntry {
	public JsonCommandDigitalEntryCode(int timeout, boolean hideCancel, JsonDigitalEntryCodeSettings jsonDigitalEntryCodeSettings) {
		super(timeout, hideCancel);
		setDigitalEntrySettings(jsonDigitalEntryCodeSettings);
	}

}
