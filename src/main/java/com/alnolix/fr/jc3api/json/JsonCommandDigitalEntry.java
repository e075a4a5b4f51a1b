/*
 * Base of the digital entry commands. Its constructor puts timeout and hideCancel into the
 * operation, and subclasses then attach their own settings type under DigitalEntrySettings.
 */
package com.alnolix.fr.jc3api.json;

import com.google.gson.annotations.SerializedName;

public abstract class JsonCommandDigitalEntry extends JsonCommand {
	@SerializedName("DigitalEntrySettings")
	private JsonDigitalEntrySettings digitalEntrySettings;

	public JsonDigitalEntrySettings getDigitalEntrySettings() {
		return digitalEntrySettings;
	}

	public void setDigitalEntrySettings(JsonDigitalEntrySettings digitalEntrySettings) {
		this.digitalEntrySettings = digitalEntrySettings;
	}

	public JsonCommandDigitalEntry(int timeout, boolean hideCancel) {
		super();
		setOperation(JsonOperationDigitalEntry.getInstance(timeout, hideCancel));
	}

}
