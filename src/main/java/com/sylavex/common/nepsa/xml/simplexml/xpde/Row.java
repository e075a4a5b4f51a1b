/*
 * Maps one row of a data table: optional id and actionable attributes plus repeated field and
 * action child elements, each list written inline without a wrapping element.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

/**
 * This class defines the content of a Row.
 *
 */
@SuppressWarnings(value = { "unused" })
public class Row {
    // A Boolean wrapper rather than boolean, so an absent attribute stays null and is told apart
    // from false.
    @Attribute(required = false)
    private Boolean actionable;

    @Attribute(required = false)
    private String id;

    // Public and pre-filled with an empty list; each RowField appears as a field element directly
    // under the row.
    @ElementList(entry="field", inline=true, required=false)
    public List<RowField> fieldList = new ArrayList<RowField>();

    @ElementList (entry = "action", inline = true, required = false)
    private List<Action> actionList = new ArrayList<>();

    /**
     * Empty constructor
     */
    public Row () {
    }

    private void setActionable(Boolean actionable) {
        this.actionable = actionable;
    }

    private void setId(String id) {
        this.id = id;
    }

    private void setFieldList(List<RowField> fieldList) {
        this.fieldList = fieldList;
    }

    private List<Action> getActionList() {
        return actionList;
    }

    private void setActionList(List<Action> actionList) {
        this.actionList = actionList;
    }

    private String getId() {
        return id;
    }

    private Boolean getActionable() {
        return actionable;
    }

    /**
     * fieldList
     * @return the fieldList to get
     */
	public final List<RowField> getFieldList() {
		return this.fieldList;
	}

}
