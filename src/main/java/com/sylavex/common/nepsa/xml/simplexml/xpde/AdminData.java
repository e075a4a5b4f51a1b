/*
 * Holds a list of DataContainerType that starts empty, with private accessors and no XML
 * annotations.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.ArrayList;
import java.util.List;

public class AdminData {
    private List<DataContainerType> dataContainerList = new ArrayList();

    private List<DataContainerType> getDataContainerList() {
        return this.dataContainerList;
    }

    private void setDataContainerList(List<DataContainerType> list) {
        this.dataContainerList = list;
    }
}
