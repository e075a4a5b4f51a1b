package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.ArrayList;
import java.util.List;

/**
 * This class defines the content of a header.
 *
 */
@SuppressWarnings(value = { "unused" })
public class SetDataHeader {

    // This list has no Simple XML annotation, so columns are neither written nor read with the
    // header.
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
