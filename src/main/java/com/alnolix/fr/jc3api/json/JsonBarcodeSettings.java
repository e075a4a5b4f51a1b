/*
 * Holds barcode-reader settings as a Gson-mapped object, with JSON member names taken from the
 * @SerializedName annotations, and builds one from PclApiBcrSettings. fromPCLSettings converts
 * each enum-typed setting through its JsonEnums converter and copies the beep and trigger values
 * unchanged, so the JSON object mirrors the PCL settings member for member. Barcode commands embed
 * instances under their BarcodeSettings member.
 */
package com.alnolix.fr.jc3api.json;

import com.google.gson.annotations.SerializedName;
import com.alnolix.fr.jc3api.json.JsonEnums.BarcodeGoodScanBeeps;
import com.alnolix.fr.jc3api.json.JsonEnums.BarcodeIlluminationModes;
import com.alnolix.fr.jc3api.json.JsonEnums.BarcodeImagerModes;
import com.alnolix.fr.jc3api.json.JsonEnums.BarcodeLightingModes;
import com.alnolix.fr.jc3api.json.JsonEnums.BarcodeScanModes;
import com.alnolix.fr.jc3api.json.JsonEnums.BarcodeSymbologies;
import com.alnolix.fr.jc3api.pclapi.PclApiBcrSettings;

/**
 * JSON BarcodeSettings object definition
 *
 */
public class JsonBarcodeSettings {
	/**
	 * Symbologies to enable, kept in the order of the source. This stays null when fromPCLSettings
	 * gets no symbology array, and Gson's default configuration then leaves the member out.
	 */
	@SerializedName("Symbologies")
	private BarcodeSymbologies[] symbologies;

	@SerializedName("ScanMode")
	private BarcodeScanModes scanMode;

	@SerializedName("GoodScanBeep")
	private BarcodeGoodScanBeeps goodScanBeep;

	@SerializedName("ImagerMode")
	private BarcodeImagerModes imagerMode;

	@SerializedName("LightingMode")
	private BarcodeLightingModes lightingMode;

	@SerializedName("IlluminationMode")
	private BarcodeIlluminationModes illuminationMode;

	/**
	 * Beep frequency and duration are copied unchanged from the PCL settings with no range check,
	 * and an unset int serializes as 0.
	 */
	@SerializedName("BeepFrequency")
	private int beepFrequency;

	@SerializedName("BeepDuration")
	private int beepDuration;

	@SerializedName("EnableTrigger")
	private boolean enableTrigger;

	public BarcodeSymbologies[] getSymbologies() {
		return symbologies;
	}

	public void setSymbologies(BarcodeSymbologies[] symbologies) {
		this.symbologies = symbologies;
	}

	public BarcodeScanModes getScanMode() {
		return scanMode;
	}

	public void setScanMode(BarcodeScanModes scanMode) {
		this.scanMode = scanMode;
	}

	public BarcodeGoodScanBeeps getGoodScanBeep() {
		return goodScanBeep;
	}

	public void setGoodScanBeep(BarcodeGoodScanBeeps goodScanBeep) {
		this.goodScanBeep = goodScanBeep;
	}

	public BarcodeImagerModes getImagerMode() {
		return imagerMode;
	}

	public void setImagerMode(BarcodeImagerModes imagerMode) {
		this.imagerMode = imagerMode;
	}

	public BarcodeLightingModes getLightingMode() {
		return lightingMode;
	}

	public void setLightingMode(BarcodeLightingModes lightingMode) {
		this.lightingMode = lightingMode;
	}

	public BarcodeIlluminationModes getIlluminationMode() {
		return illuminationMode;
	}

	public void setIlluminationMode(BarcodeIlluminationModes illuminationMode) {
		this.illuminationMode = illuminationMode;
	}

	public int getBeepFrequency() {
		return beepFrequency;
	}

	public void setBeepFrequency(int beepFrequency) {
		this.beepFrequency = beepFrequency;
	}

	public int getBeepDuration() {
		return beepDuration;
	}

	public void setBeepDuration(int beepDuration) {
		this.beepDuration = beepDuration;
	}

	public boolean isEnableTrigger() {
		return enableTrigger;
	}

	public void setEnableTrigger(boolean enableTrigger) {
		this.enableTrigger = enableTrigger;
	}

	/**
	 * Returns null for null input, so callers can pass an absent setting straight through.
	 * Otherwise every scalar setting is assigned, and only the symbology array depends on the
	 * source being non-null.
	 */
	public static JsonBarcodeSettings fromPCLSettings(PclApiBcrSettings pclApiBcrSettings) {
		if (pclApiBcrSettings == null)
			return null;
		JsonBarcodeSettings jsonBarcodeSettings = new JsonBarcodeSettings();
		PclApiBcrSettings.Symbologies[] pclApiBcrSymbologies = pclApiBcrSettings.getSymbologies();
		if (pclApiBcrSymbologies != null) {
			// Builds an array of the same length and converts it element by element, so position i
			// of the result matches position i of the source. For three PCL symbologies, the JSON
			// array also has three entries.
			BarcodeSymbologies[] barcodeSymbologies = new BarcodeSymbologies[pclApiBcrSymbologies.length];
			for (int i = 0; i < pclApiBcrSymbologies.length; i++) {
				barcodeSymbologies[i] = BarcodeSymbologies.fromPCLSymbology(pclApiBcrSymbologies[i]);
			}
			jsonBarcodeSettings.setSymbologies(barcodeSymbologies);
		}
		// Each enum value goes through its own fromPCL converter, and JsonEnums decides what a
		// converter returns for a null or unknown PCL value.
		jsonBarcodeSettings.setScanMode(BarcodeScanModes.fromPCLScanMode(pclApiBcrSettings.getScanMode()));
		jsonBarcodeSettings.setGoodScanBeep(BarcodeGoodScanBeeps.fromPCLGoodScanBeep(pclApiBcrSettings.getGoodScanBeep()));
		jsonBarcodeSettings.setImagerMode(BarcodeImagerModes.fromPCLImagerMode(pclApiBcrSettings.getImagerMode()));
		jsonBarcodeSettings.setLightingMode(BarcodeLightingModes.fromPCLLightingMode(pclApiBcrSettings.getLightingMode()));
		jsonBarcodeSettings.setIlluminationMode(BarcodeIlluminationModes.fromPCLIlluminationMode(pclApiBcrSettings.getIlluminationMode()));
		jsonBarcodeSettings.setBeepFrequency(pclApiBcrSettings.getBeepFrequency());
		jsonBarcodeSettings.setBeepDuration(pclApiBcrSettings.getBeepDuration());
		jsonBarcodeSettings.setEnableTrigger(pclApiBcrSettings.isEnableTrigger());
		return jsonBarcodeSettings;
	}

}
