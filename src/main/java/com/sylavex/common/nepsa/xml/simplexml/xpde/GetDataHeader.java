/*
 * Holds the column definitions of a result, each written as a column element directly under the
 * header element. The field and both of its accessors are private.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;

public class GetDataHeader {
    @ElementList(entry = "column", inline = true, required = false)
    private List<Column> columnList = new ArrayList<Column>();

    /**
     * @see GetDataHeader#columnList
     */
    @SuppressWarnings("unused")
    private List<Column> getColumnList() {
        // Returns the list object itself, not a copy.
        return GetDataHeader.this.columnList;
    }

    /**
     * @see GetDataHeader#columnList
     */
    @SuppressWarnings("unused")
    private void setColumnList(List<Column> columnList) {
        this.columnList = columnList;
    }

}
