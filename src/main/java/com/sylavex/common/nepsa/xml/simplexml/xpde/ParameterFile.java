/*
 * Holds a parameter file as an optional header element followed by any number of application tag
 * strings. @Order fixes that header-then-tags order when the file is written.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;

@Order(elements = {"headerParameterFile", "appTagsList"})
public class ParameterFile {

    @Element(required = false)
    public HeaderParameterFile headerParameterFile;

    // Inline: each tag is its own appTagsList element, with no wrapping list element.
    @ElementList(inline = true, required = false, entry = "appTagsList")
    public List<String> appTagsList = new ArrayList<>();

    // Stores the given list reference rather than a copy.
    private void setAppTagsList(List<String> appTagsList) {
        this.appTagsList = appTagsList;
    }

    public final HeaderParameterFile getHeaderParameterFile() {
        return headerParameterFile;
    }

    public final void setHeaderParameterFile(
            HeaderParameterFile headerParameterFile) {
        this.headerParameterFile = headerParameterFile;
    }

    // Returns the live list, so a caller adding to it changes what is written.
    public final List<String> getAppTagsList() {
        return appTagsList;
    }
}
