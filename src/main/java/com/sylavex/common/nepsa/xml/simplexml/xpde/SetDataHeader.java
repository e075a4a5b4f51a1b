package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;

/**
 * This class defines the content of a header.
 *
 */
@SuppressWarnings(value = { "unused" })
public class SetDataHeader {

    // Columns are inline, as repeated column elements with no wrapper, as in GetDataHeader.
    @ElementList(entry = "column", inline = true, required = false)
    private List<Column> columnList = new ArrayList<Column>();

    /**
     * Empty constructor
     */
    public SetDataHeader() {
    }

    // These accessors are private and do not copy the list.
    private List<Column> getColumnList() {
        return columnList;
    }

    private void setColumnList(List<Column> columnList) {
        this.columnList = columnList;
    }

}
