/*
 * A Serializable holder of a customer's contact and identity details for a transaction. Every
 * field is a plain property stored as given, and all fields start null because only the default
 * constructor exists.
 */
package com.ixleria.mpos.domain.payment;

import java.io.Serializable;

/**
 * The customer of a transaction, to whom the receipt may be sent.
 */
public class MposCustomer implements Serializable {

	private String firstName;
	private String lastName;
	private String phone;
	/**
	 * Email and phone are free strings, and no format is checked here.
	 */
	private String email;
	private String address;
	private String country;
	private String reference;
	private String title;
	/**
	 * Because this field is not transient, MposCustomerType must also be Serializable, or Java
	 * serialization of an MposCustomer throws NotSerializableException.
	 */
	private MposCustomerType type;

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public MposCustomerType getType() {
		return type;
	}

	public void setType(MposCustomerType type) {
		this.type = type;
	}
}
