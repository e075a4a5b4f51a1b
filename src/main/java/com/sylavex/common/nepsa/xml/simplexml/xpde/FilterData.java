/*
 * Wraps a filter's conditions as a list of FilterValue entries. Each entry is written as a
 * filterValue element directly under the filter element, with no wrapper.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;

public class FilterData {

    @ElementList(entry = "filterValue", inline = true, required = false)
    public List<FilterValue> filterValueList = new ArrayList<FilterValue>();

    /**
     * @see FilterData#filterValueList
     */
    @SuppressWarnings("unused")
    private void setFilterValueList(List<FilterValue> filterValueList) {
        this.filterValueList = filterValueList;
    }

    /**
     * @see FilterData#filterValueList
     */
    @SuppressWarnings("unused")
    public final List<FilterValue> getFilterValueList() {
        // Returns the live list, so callers build a filter by adding FilterValue objects to it.
        return FilterData.this.filterValueList;
    }

}
