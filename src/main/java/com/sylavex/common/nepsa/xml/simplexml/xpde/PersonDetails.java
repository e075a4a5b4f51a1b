/*
 * Describes a person as XML. Any number of mailing addresses appear as repeated inline elements,
 * and optional attributes hold e-mail addresses, gender, names, language, phones and birthday.
 * Every field is optional. The address list starts empty, so an instance built in code has a list
 * ready to fill. Only email, primaryPhone and language have public setters; all other accessors
 * are private.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class PersonDetails {

    /**
     * Inline: each address is written as its own mailingAddressList element directly under the
     * person, with no wrapping list element.
     */
    @ElementList(inline = true, required = false, entry = "mailingAddressList")
    private List<MailingAddress> mailingAddressList = new ArrayList<>();

    @Attribute(required = false)
    public String email;

    @Attribute(required = false)
    private String backupEmail;

    /**
     * Simple XML writes and reads an enum attribute by its constant name.
     */
    @Attribute(required = false)
    private GenderTypeEnumeration gender;

    @Attribute(required = false)
    private String firstName;

    @Attribute(required = false)
    private String lastName;

    @Attribute(required = false)
    public String language;

    @Attribute(required = false)
    private String secondaryPhone;

    @Attribute(required = false)
    public String primaryPhone;

    /**
     * Kept as text; no date format is checked.
     */
    @Attribute(required = false)
    private String birthday;

    public final void setEmail(final String email) {
        this.email = email;
    }


    public final void setPrimaryPhone(final String primaryPhone) {
        this.primaryPhone = primaryPhone;
    }

    private void setGender(GenderTypeEnumeration gender) {
        this.gender = gender;
    }

    public final void setLanguage(final String language) {
        this.language = language;
    }

    private List<MailingAddress> getMailingAddressList() {
        return mailingAddressList;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it show here.
     */
    private void setMailingAddressList(
            final List<MailingAddress> mailingAddressList) {
        this.mailingAddressList = mailingAddressList;
    }

    private String getEmail() {
        return email;
    }

    private String getBackupEmail() {
        return backupEmail;
    }

    private GenderTypeEnumeration getGender() {
        return gender;
    }

    private void setBackupEmail(final String backupEmail) {
        this.backupEmail = backupEmail;
    }

    private String getFirstName() {
        return firstName;
    }

    private void setFirstName(final String firstName) {
        this.firstName = firstName;
    }

    private String getLastName() {
        return lastName;
    }

    private void setLastName(final String lastName) {
        this.lastName = lastName;
    }

    private String getLanguage() {
        return language;
    }

    private void setSecondaryPhone(final String secondaryPhone) {
        this.secondaryPhone = secondaryPhone;
    }

    private String getPrimaryPhone() {
        return primaryPhone;
    }

    private void setBirthday(final String birthday) {
        this.birthday = birthday;
    }

    private String getSecondaryPhone() {
        return this.secondaryPhone;
    }

    private String getBirthday() {
        return this.birthday;
    }

}
