/*
 * Holds the data rows of a result, each written as a row element directly under the body element.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;

public class GetDataBody {

    @ElementList(entry = "row", inline = true, required = false)
    public List<Row> rowList = new ArrayList<Row>();

    /**
     * @see GetDataBody#rowList
     */
    @SuppressWarnings("unused")
    private void setRowList(List<Row> rowList) {
        this.rowList = rowList;
    }

    /**
     * @see GetDataBody#rowList
     */
    @SuppressWarnings("unused")
    public final List<Row> getRowList() {
        // Returns the live list, so callers read rows or add them through it.
        return GetDataBody.this.rowList;
    }

}
