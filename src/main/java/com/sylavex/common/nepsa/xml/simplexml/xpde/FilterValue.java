/*
 * Maps one filter condition. A required condition element names a FilterCriteriaEnumeration, and
 * it is preceded by zero or more field elements holding the RowField values the condition applies
 * to.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;

/**
 * Puts the field elements before condition in the output, the reverse of the order in which the
 * fields are declared.
 */
@Order(elements = {"field", "condition"})
public class FilterValue {
    // Required, so reading a filter value that has no condition element fails.
    @Element(required = true)
    public FilterCriteriaEnumeration condition;

    @ElementList(entry = "field", inline = true, required = false)
    public List<RowField> fieldList = new ArrayList<RowField>();


    /**
     * @see FilterValue#fieldList
     */
    @SuppressWarnings("unused")
    private void setFieldList(List<RowField> fieldList) {
        this.fieldList = fieldList;
    }

    /**
     * @see FilterValue#condition
     */
    @SuppressWarnings("unused")
    private FilterCriteriaEnumeration getCondition() {
        return FilterValue.this.condition;
    }

    /**
     * @see FilterValue#fieldList
     */
    @SuppressWarnings("unused")
    public final List<RowField> getFieldList() {
        // Returns the live list; callers add RowField entries to it directly.
        return FilterValue.this.fieldList;
    }

    /**
     * @see FilterValue#condition
     */
    @SuppressWarnings("unused")
    public final void setCondition(FilterCriteriaEnumeration condition) {
        this.condition = condition;
    }

}
