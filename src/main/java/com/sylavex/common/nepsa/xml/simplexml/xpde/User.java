package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;

/**
 * This class defines the content of a user.
 *
 */
@SuppressWarnings(value = { "unused" })
@Order (
    elements = {
        "property", "personDetails"
    }
)
public class User {

    // uid, passwd and token are optional plain-string attributes. They are public and are written
    // as they are, with no masking here.
    @Attribute(required = false)
    public String uid;

    @Attribute(required = false)
    public String passwd;

    @Attribute(required = false)
    public String token;

    // Properties are inline <property> elements and are written before personDetails, per @Order.
    @ElementList (entry = "property", inline = true, required = false)
    public List<Property> propertyList = new ArrayList<>();

    @Element(required = false)
    public PersonDetails personDetails;

    /**
     * Empty constructor
     */
    public User() {
    }

    private void setPropertyList(List<Property> propertyList) {
        this.propertyList = propertyList;
    }

    private String getUid() {
        return uid;
    }

    // This getter is private, so passwd is readable from outside only through the public field.
    private String getPasswd() {
        return passwd;
    }

    /**
     * returns propertyList
     * @return the propertyList
     */
	public final List<Property> getPropertyList() {
		// This returns the live list, or null if the private setter was given null.
		return this.propertyList;
	}

	/**
	 * @param personDetails the personDetails to set
	 */
	public final void setPersonDetails(PersonDetails personDetails) {
		this.personDetails = personDetails;
	}

	/**
	 * @param uid the uid to set
	 */
	public final void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * returns personDetails
	 * @return the personDetails
	 */
	public final PersonDetails getPersonDetails() {
		return this.personDetails;
	}

	/**
	 * @param passwd the passwd to set
	 */
	public final void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	/**
	 * returns token
	 * @return the token
	 */
	public final String getToken() {
		return this.token;
	}

	/**
	 * @param token the token to set
	 */
	public final void setToken(String token) {
		this.token = token;
	}

}
