/*
 * Serializable description of a card reader, covering its identity, model, software and key
 * versions, and the time of its last update. An instance is created with just a terminal id, with
 * the id and two version strings, or empty, and the remaining fields are filled through setters.
 * CardReader objects are carried inside RefreshDongle, RefreshDongleResponse and CreatePayment,
 * and are serialized along with them.
 */
package com.ixleria.mpos.domain.payment;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class CardReader implements Serializable {

	/**
	 * Stored and returned as the same mutable Date, so changing the object a caller passed in also
	 * changes this reader's value.
	 */
	private Date lastUpdateDate;

	private String manufacturerId;

	private String model;

	/**
	 * Boxed, so an unset value reads as null rather than 0.
	 */
	private Integer nlpa;

	private String serialNumber;

	private String terminalVersion;

	private String terminalId;

	private String aidVersion;

	private String emvKeyVersion;

	public String getTerminalVersion() {
		return terminalVersion;
	}

	public void setTerminalVersion(String terminalVersion) {
		this.terminalVersion = terminalVersion;
	}

	public Date getLastUpdateDate() {
		return lastUpdateDate;
	}

	public void setLastUpdateDate(Date lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}
	
	public Integer getNlpa() {
		return nlpa;
	}

	public void setNlpa(Integer nlpa) {
		this.nlpa = nlpa;
	}

	public String getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public String getAidVersion() {
		return aidVersion;
	}

	public void setAidVersion(String aidVersion) {
		this.aidVersion = aidVersion;
	}

	public String getEmvKeyVersion() {
		return emvKeyVersion;
	}

	public void setEmvKeyVersion(String emvKeyVersion) {
		this.emvKeyVersion = emvKeyVersion;
	}

	public CardReader(String terminalId) {
		this.terminalId = terminalId;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getManufacturerId() {
		return manufacturerId;
	}

	public void setManufacturerId(String manufacturerId) {
		this.manufacturerId = manufacturerId;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public CardReader(String terminalId, String aidVersion, String emvKeyVersion) {
		this.terminalId = terminalId;
		this.aidVersion = aidVersion;
		this.emvKeyVersion = emvKeyVersion;
	}

	public CardReader() {
	}

	@Override
	public String toString() {
		// Reflection prints each field as name=value, and any field still unset shows as <null>.
		return ToStringBuilder.reflectionToString(this,
				ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
