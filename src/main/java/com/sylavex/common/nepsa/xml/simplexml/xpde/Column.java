/*
 * Describes one column of a data view for Simple XML. The id, rank, label and format fields map to
 * attributes of the column element. Each Property maps to a repeated property child placed
 * directly under the column, with no wrapping list element. Only id is required, so reading a
 * column without it fails.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class Column {

    /**
     * The list starts empty, so a Column built in Java yields an empty list rather than null.
     */
    @ElementList(entry = "property", inline = true, required = false)
    private List<Property> propertyList = new ArrayList<Property>();

    /**
     * Integer rather than int, so an absent rank stays null instead of reading as zero.
     */
    @Attribute(required = false)
    private Integer rank;

    @Attribute(required = true)
    private String id;

    @Attribute(required = false)
    private String label;

    @Attribute(required = false)
    private String format;


    /**
     * @see Column#propertyList
     */
    @SuppressWarnings("unused")
    private List<Property> getPropertyList() {
        // Returns the field's own list object, not a copy, so adding to it changes what is written
        // out.
        return Column.this.propertyList;
    }

    /**
     * @see Column#rank
     */
    @SuppressWarnings("unused")
    private void setRank(Integer rank) {
        this.rank = rank;
    }

    /**
     * @see Column#id
     */
    @SuppressWarnings("unused")
    private void setId(String id) {
        this.id = id;
    }

    /**
     * @see Column#propertyList
     */
    @SuppressWarnings("unused")
    private void setPropertyList(List<Property> propertyList) {
            // Replaces the list reference itself, so a null argument leaves the field null.
            this.propertyList = propertyList;
    }

    /**
     * @see Column#id
     */
    @SuppressWarnings("unused")
    private String getId() {
        return Column.this.id;
    }

    /**
     * @see Column#label
     */
    @SuppressWarnings("unused")
    private void setLabel(String label) {
        this.label = label;
    }

    /**
     * @see Column#rank
     */
    @SuppressWarnings("unused")
    private Integer getRank() {
        return Column.this.rank;
    }

    /**
     * @see Column#format
     */
    @SuppressWarnings("unused")
    private void setFormat(String format) {
        this.format = format;
    }

    /**
     * @see Column#label
     */
    @SuppressWarnings("unused")
    private String getLabel() {
        return Column.this.label;
    }

    /**
     * @see Column#format
     */
    @SuppressWarnings("unused")
    private String getFormat() {
        return Column.this.format;
    }

}
