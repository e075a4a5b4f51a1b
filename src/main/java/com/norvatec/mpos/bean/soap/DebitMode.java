/*
 * Holds one debit mode with plain getters and setters and no logic; unlike the other soap beans
 * here it does not implement KvmSerializable, so it has no indexed property mapping for ksoap2.
 */
package com.norvatec.mpos.bean.soap;

/**
 * A debit mode offered to the merchant, as returned by the login.
 */
public class DebitMode {

	private int id;
	private String name;
	/**
	 * Primitive, so it reads false until set.
	 */
	private boolean enabled;
	private String defaultValue;
	private int soapSms;

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getDefaultValue() {
		return this.defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public int getSoapSms() {
		return this.soapSms;
	}

	public void setSoapSms(int soapSms) {
		this.soapSms = soapSms;
	}
}
