/*
 * Maps a mailing address element in which every value is an optional attribute. The attributes are
 * a label, gender, default flag, first and last name, company, two address lines, zip code, city,
 * state, country and additional information. Gender is a GenderTypeEnumeration and the default
 * flag a Boolean; every other value is a plain string with no format checks. All accessors are
 * private and read or write the fields directly.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Attribute;

public class MailingAddress {
    /**
     * The label is free text and optional.
     */
    @Attribute(required = false)
    private String label;

    /**
     * Typed as the enum, so the attribute text is a constant name such as WOMAN, not the "Woman"
     * text held inside the enum.
     */
    @Attribute(required = false)
    private GenderTypeEnumeration gender;

    /**
     * Named _default because default is a Java keyword. The annotation gives no name, so the
     * attribute takes its name from the field.
     */
    @Attribute(required = false)
    private Boolean _default;

    /**
     * First and last name are separate optional attributes; neither is required even when the
     * other is set.
     */
    @Attribute(required = false)
    private String firstName;

    @Attribute(required = false)
    private String lastName;

    /**
     * Kept beside the personal names, so an address may carry a company, a person, both or
     * neither.
     */
    @Attribute(required = false)
    private String companyName;

    /**
     * The two street lines are separate attributes, and neither is checked for length or
     * emptiness.
     */
    @Attribute(required = false)
    private String addressLine1;

    @Attribute(required = false)
    private String addressLine2;

    /**
     * Kept as a string, so leading zeros and letters in postal codes are preserved.
     */
    @Attribute(required = false)
    private String zipCodeAddress;

    @Attribute(required = false)
    private String cityAddress;

    /**
     * Optional, and not checked against country.
     */
    @Attribute(required = false)
    private String state;

    /**
     * Free text; no code format is enforced.
     */
    @Attribute(required = false)
    private String country;

    /**
     * Holds any extra delivery text that does not fit the other attributes.
     */
    @Attribute(required = false)
    private String additionalInformation;

    /**
     * @see MailingAddress#label
     */
    @SuppressWarnings("unused")
    private String getLabel() {
        // MailingAddress.this is the current instance, since the class is top-level.
        return MailingAddress.this.label;
    }

    /**
     * @see MailingAddress#gender
     */
    @SuppressWarnings("unused")
    private void setGender(GenderTypeEnumeration gender) {
        // Accepts null, which leaves the gender unset.
        this.gender = gender;
    }

    /**
     * @see MailingAddress#_default
     */
    @SuppressWarnings("unused")
    private void setDefault(Boolean _default) {
        // The accessors drop the underscore, but the XML attribute name comes from the field, not
        // from these methods.
        this._default = _default;
    }

    /**
     * @see MailingAddress#label
     */
    @SuppressWarnings("unused")
    private void setLabel(String label) {
        this.label = label;
    }

    /**
     * @see MailingAddress#_default
     */
    @SuppressWarnings("unused")
    private Boolean getDefault() {
        // Returns a Boolean that is null when the attribute was absent, so callers must not unbox
        // it blindly.
        return MailingAddress.this._default;
    }

    /**
     * @see MailingAddress#firstName
     */
    @SuppressWarnings("unused")
    private void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * @see MailingAddress#gender
     */
    @SuppressWarnings("unused")
    private GenderTypeEnumeration getGender() {
        // Returns the enum constant, or null when no gender was given.
        return MailingAddress.this.gender;
    }

    /**
     * @see MailingAddress#lastName
     */
    @SuppressWarnings("unused")
    private void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * @see MailingAddress#firstName
     */
    @SuppressWarnings("unused")
    private String getFirstName() {
        return MailingAddress.this.firstName;
    }

    /**
     * @see MailingAddress#companyName
     */
    @SuppressWarnings("unused")
    private void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    /**
     * @see MailingAddress#lastName
     */
    @SuppressWarnings("unused")
    private String getLastName() {
        return MailingAddress.this.lastName;
    }

    /**
     * @see MailingAddress#addressLine1
     */
    @SuppressWarnings("unused")
    private void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    /**
     * @see MailingAddress#companyName
     */
    @SuppressWarnings("unused")
    private String getCompanyName() {
        return MailingAddress.this.companyName;
    }

    /**
     * @see MailingAddress#addressLine2
     */
    @SuppressWarnings("unused")
    private void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    /**
     * @see MailingAddress#addressLine1
     */
    @SuppressWarnings("unused")
    private String getAddressLine1() {
        return MailingAddress.this.addressLine1;
    }

    /**
     * @see MailingAddress#zipCodeAddress
     */
    @SuppressWarnings("unused")
    private void setZipCodeAddress(String zipCodeAddress) {
        // Stores the text unchanged, with no trimming or validation.
        this.zipCodeAddress = zipCodeAddress;
    }

    /**
     * @see MailingAddress#addressLine2
     */
    @SuppressWarnings("unused")
    private String getAddressLine2() {
        return MailingAddress.this.addressLine2;
    }

    /**
     * @see MailingAddress#cityAddress
     */
    @SuppressWarnings("unused")
    private void setCityAddress(String cityAddress) {
        this.cityAddress = cityAddress;
    }

    /**
     * @see MailingAddress#zipCodeAddress
     */
    @SuppressWarnings("unused")
    private String getZipCodeAddress() {
        return MailingAddress.this.zipCodeAddress;
    }

    /**
     * @see MailingAddress#state
     */
    @SuppressWarnings("unused")
    private void setState(String state) {
        this.state = state;
    }

    /**
     * @see MailingAddress#cityAddress
     */
    @SuppressWarnings("unused")
    private String getCityAddress() {
        return MailingAddress.this.cityAddress;
    }

    /**
     * @see MailingAddress#country
     */
    @SuppressWarnings("unused")
    private void setCountry(String country) {
        this.country = country;
    }

    /**
     * @see MailingAddress#state
     */
    @SuppressWarnings("unused")
    private String getState() {
        return MailingAddress.this.state;
    }

    /**
     * @see MailingAddress#additionalInformation
     */
    @SuppressWarnings("unused")
    private void setAdditionalInformation(String additionalInformation) {
        // Overwrites any previous text, including with null.
        this.additionalInformation = additionalInformation;
    }

    /**
     * @see MailingAddress#country
     */
    @SuppressWarnings("unused")
    private String getCountry() {
        return MailingAddress.this.country;
    }

    /**
     * @see MailingAddress#additionalInformation
     */
    @SuppressWarnings("unused")
    private String getAdditionalInformation() {
        return MailingAddress.this.additionalInformation;
    }

}
