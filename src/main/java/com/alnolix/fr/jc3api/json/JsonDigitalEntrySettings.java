/*
 * Base of the digital entry settings types, carrying the fields they share, which Gson serializes
 * under the @SerializedName keys. It also holds a SubType that subclasses set from their
 * constructors. Both digit counts start at -1 and are written through JsonAdapterSkipNegativeInt.
 * getOperationName builds a label from that SubType.
 */
package com.alnolix.fr.jc3api.json;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

public abstract class JsonDigitalEntrySettings {

	@SerializedName("SubType")
	private JsonEnums.DigitalEntrySubTypes subType;
	
	@SerializedName("ScreenType")
	private JsonEnums.DigitalEntryScreenTypes screenType;
	
	@SerializedName("LogoFileType")
	private JsonEnums.DigitalEntryLogoFileTypes logoFileType;

	@SerializedName("LogoTarFile")
	private String logoTarFile;
	
	@SerializedName("Language")
	private JsonEnums.DigitalEntryLanguages language;
	
	@JsonAdapter(JsonAdapterSkipNegativeInt.class)
	@SerializedName("MinNbOfDigits")
	private int minNbOfDigits;
	
	@JsonAdapter(JsonAdapterSkipNegativeInt.class)
	@SerializedName("MaxNbOfDigits")
	private int maxNbOfDigits;

	@SerializedName("PreFilledValue")
	private String preFilledValue;
	
	@SerializedName("POSOperationId")
	private String POSOperationId;

	/**
	 * Gson uses a no-argument constructor when one exists, so a deserialized subclass also starts
	 * with these -1 defaults before its fields are read.
	 */
	public JsonDigitalEntrySettings() {
		super();
		setMinNbOfDigits(-1);
		setMaxNbOfDigits(-1);
	}
	
	public String getOperationName() {
		// The result depends on the subType set by the subclass constructor: for the code subclass
		// it is "DigitalEntry / " followed by the serialized name that JsonUtils gives for CODE.
		return "DigitalEntry / " + JsonUtils.getSerializedName(getSubType());
	}
	
	
	public String getPOSOperationId() {
		return POSOperationId;
	}

	public void setPOSOperationId(String posOperationId) {
		this.POSOperationId = posOperationId;
	}


	protected JsonEnums.DigitalEntrySubTypes getSubType() {
		return subType;
	}
	
	/**
	 * Being protected, this can be called from subclasses and from this package, but not from
	 * general callers.
	 */
	protected void setSubType(JsonEnums.DigitalEntrySubTypes subType) {
		this.subType = subType;
	}

	public JsonEnums.DigitalEntryScreenTypes getScreenType() {
		return screenType;
	}

	public void setScreenType(JsonEnums.DigitalEntryScreenTypes screenType) {
		this.screenType = screenType;
	}

	public JsonEnums.DigitalEntryLogoFileTypes getLogoFileType() {
		return logoFileType;
	}

	public void setLogoFileType(JsonEnums.DigitalEntryLogoFileTypes logoFileType) {
		this.logoFileType = logoFileType;
	}

	public String getLogoTarFile() {
		return logoTarFile;
	}

	public void setLogoTarFile(String logoTarFile) {
		// Any letter that is not upper case is rejected, while digits and punctuation pass. For
		// example, "LOGO_1.TAR" is stored, but "Logo.tar" throws at the 'o'. A null name fails
		// with NullPointerException.
		for (int i=0; i<logoTarFile.length(); i++) 
			if (Character.isLetter(logoTarFile.charAt(i)) && !Character.isUpperCase(logoTarFile.charAt(i)))
					throw new IllegalArgumentException("Logo TAR filename shall be defined in upper case");
		this.logoTarFile = logoTarFile;
	}

	public JsonEnums.DigitalEntryLanguages getLanguage() {
		return language;
	}

	public void setLanguage(JsonEnums.DigitalEntryLanguages language) {
		this.language = language;
	}

	public int getMinNbOfDigits() {
		return minNbOfDigits;
	}

	public void setMinNbOfDigits(int minNbOfDigits) {
		this.minNbOfDigits = minNbOfDigits;
	}

	public int getMaxNbOfDigits() {
		return maxNbOfDigits;
	}

	public void setMaxNbOfDigits(int maxNbOfDigits) {
		this.maxNbOfDigits = maxNbOfDigits;
	}

	public String getPreFilledValue() {
		return preFilledValue;
	}

	public void setPreFilledValue(String preFilledValue) {
		this.preFilledValue = preFilledValue;
	}
	
}
