/*
 * A plain bean of eight strings describing the device (operating system and its version, brand,
 * model) and the call (contextFunc, versionSP, client id, seller name). Every field starts null
 * and is set one at a time through its setter.
 */
package com.norvatec.mpos.bean;

/**
 * What the mPOS knows of the device and of the current call: sent with the login and with the
 * error reports.
 */
public class AppContext {

	/**
	 * No setter validates or trims its value, and no field is ever reset, so a reused instance
	 * keeps each value until it is overwritten.
	 */
	private String contextFunc;
	private String os;
	private String versionOs;
	private String brand;
	private String model;
	private String versionSP;
	private String clientId;
	private String sellerName;

	public String getContextFunc() {
		return this.contextFunc;
	}

	public void setContextFunc(String contextFunc) {
		this.contextFunc = contextFunc;
	}

	public String getOs() {
		return this.os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getVersionOs() {
		return this.versionOs;
	}

	public void setVersionOs(String versionOs) {
		this.versionOs = versionOs;
	}

	public String getBrand() {
		return this.brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getModel() {
		return this.model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getVersionSP() {
		return this.versionSP;
	}

	public void setVersionSP(String versionSP) {
		this.versionSP = versionSP;
	}

	public String getClientId() {
		return this.clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getSellerName() {
		return this.sellerName;
	}

	public void setSellerName(String sellerName) {
		this.sellerName = sellerName;
	}
}
