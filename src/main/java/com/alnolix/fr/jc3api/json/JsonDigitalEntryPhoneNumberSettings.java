/*
 * Settings for a phone-number digital entry: the constructor fixes SubType to PHONENUMBER, and the
 * class adds only the International flag to the inherited fields.
 */
package com.alnolix.fr.jc3api.json;

import com.google.gson.annotations.SerializedName;

public class JsonDigitalEntryPhoneNumberSettings extends JsonDigitalEntrySettings {

	@SerializedName("International")
	private boolean international;
	
	public JsonDigitalEntryPhoneNumberSettings() {
		super();
		setSubType(JsonEnums.DigitalEntrySubTypes.PHONENUMBER);
	}

	public boolean isInternational() {
		return international;
	}

	public void setInternational(boolean international) {
		this.international = international;
	}

}
