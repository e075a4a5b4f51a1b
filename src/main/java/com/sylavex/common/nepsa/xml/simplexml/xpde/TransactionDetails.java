/*
 * Maps a TransactionDetails element with four optional string attributes and any number of
 * property child elements written inline without a wrapper.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

/**
 * This class defines the content of a TransactionDetails.
 *
 */
@SuppressWarnings(value = { "unused" })
public class TransactionDetails {

    // Attributes are unordered in XML, so placing propertyList between them in the field list has
    // no effect on the output.
    @Attribute(required = false)
    private String description;

    // Each Property is written as a property element directly under this one.
    @ElementList(entry="property", inline=true, required=false)
    private List<Property> propertyList = new ArrayList<Property>();

    @Attribute(required = false)
    private String ip;

    // latitude and longitude are kept as text with no numeric parsing or range check, so any
    // string is accepted and passed through unchanged.
    @Attribute(required = false)
    private String latitude;

    @Attribute(required = false)
    private String longitude;

    /**
     * Empty constructor
     */
    public TransactionDetails() {
    }

    private List<Property> getPropertyList() {
        return propertyList;
    }

    private void setDescription(String description) {
        this.description = description;
    }

    private void setPropertyList(List<Property> propertyList) {
        this.propertyList = propertyList;
    }

    private String getDescription() {
        return description;
    }

    private void setIp(String ip) {
        this.ip = ip;
    }

    private String getIp() {
        return ip;
    }

    private void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    private String getLatitude() {
        return latitude;
    }

    private void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    private String getLongitude() {
        return longitude;
    }


}
