/*
 * Holds a transaction's customer details as plain fields with getters and setters. Nothing is
 * validated or given a default, so each field stays null until set. Only the type field uses a
 * domain-library type; every other field is a String.
 */
package com.zenrovia.mpos.sdk;

import com.ixleria.mpos.domain.payment.MposCustomerType;

/**
 * The customer of a transaction, in the SDK's API.
 */
public class MCustomer {

    private String firstName;
    private String lastName;
    private String phoneNumber;
    private String email;
    /**
     * The address is one free-text string, not split into parts.
     */
    private String address;
    /**
     * Free text; no country format is enforced here.
     */
    private String country;
    private String reference;
    /**
     * Stored as given; no list of allowed titles is checked.
     */
    private String title;
    /**
     * Uses the domain library's enum directly rather than a String.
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

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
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
