/*
 * Maps an action element for the Simple XML framework: four required attributes plus any number of
 * nested property elements. All fields and accessors are private, so Simple fills and reads the
 * values through reflection on the annotated fields.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class Action {
    @ElementList(entry = "property", inline = true, required = false)
    private List<Property> propertyList = new ArrayList();
    /**
     * All four attributes are required, so an action element missing any of them fails to read.
     */
    @Attribute(required = true)
    private String id;
    @Attribute(required = true)
    private String formName;
    @Attribute(required = true)
    private String label;
    @Attribute(required = true)
    private String applicationIdentifier;

    private List<Property> getPropertyList() {
        return this.propertyList;
    }

    private void setId(String id) {
        this.id = id;
    }

    private void setPropertyList(List<Property> propertyList) {
        this.propertyList = propertyList;
    }

    private String getId() {
        return this.id;
    }

    private void setLabel(String label) {
        this.label = label;
    }

    private String getLabel() {
        return this.label;
    }

    private void setApplicationIdentifier(String applicationIdentifier) {
        this.applicationIdentifier = applicationIdentifier;
    }

    private String getApplicationIdentifier() {
        return this.applicationIdentifier;
    }

    private void setFormName(String formName) {
        this.formName = formName;
    }

    private String getFormName() {
        return this.formName;
    }
}
