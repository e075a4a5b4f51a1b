/*
 * Wraps the rows of a set-data request: each Row is written as a row element directly inside the
 * body, with no wrapping list element, and the row list is marked required.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;

/**
 * This class defines the content of a body.
 *
 */
@SuppressWarnings(value = { "unused" })
public class SetDataBody {

    @ElementList(entry="row", inline=true, required=true)
    private List<Row> rowList = new ArrayList<Row>();

    /**
     * Empty constructor
     */
    public SetDataBody() {
    }

    private List<Row> getRowList() {
        return rowList;
    }

    private void setRowList(List<Row> rowList) {
        this.rowList = rowList;
    }

}
