/*
 * Holds the attributes of one "adf" element that the Simple XML framework maps to and from XML.
 * Only aid is required; the other attributes are optional and stay null when absent. Most fields
 * are public and also have final accessors, while a few fields and accessors are private.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Attribute;

public class ADF {
    /**
     * The only required attribute, so reading an element that lacks aid fails.
     */
    @Attribute(required = true)
    public String aid;

    @Attribute(required = false)
    public String appTagsExtension;

    @Attribute(required = false)
    public String emvTagsExtension;

    @Attribute(required = false)
    public String issuerCodeTableIndex;

    /**
     * Although private, this field is still read and written, because Simple reaches annotated
     * fields by reflection whatever their visibility.
     */
    @Attribute(required = false)
    private String issuerDiscretionaryData;

    @Attribute(required = false)
    public String label;

    @Attribute(required = false)
    public String languagePreference;

    @Attribute(required = false)
    public String preferredName;

    @Attribute(required = false)
    public String priorityIndicator;

    /**
     * Private accessors such as this one are reachable only inside the class; outside code uses
     * the public field directly.
     */
    private String getPriorityIndicator() {
        return this.priorityIndicator;
    }

    private String getLanguagePreference() {
        return this.languagePreference;
    }

    private void setIssuerDiscretionaryData(String issuerDiscretionaryData) {
        this.issuerDiscretionaryData = issuerDiscretionaryData;
    }

    private String getIssuerCodeTableIndex() {
        return this.issuerCodeTableIndex;
    }

    private void setAppTagsExtension(String appTagsExtension) {
        this.appTagsExtension = appTagsExtension;
    }

    private String getIssuerDiscretionaryData() {
        return this.issuerDiscretionaryData;
    }

    private void setEmvTagsExtension(String emvTagsExtension) {
        this.emvTagsExtension = emvTagsExtension;
    }

    /**
     * The public accessors are final, so subclasses cannot change how these fields are read or
     * set.
     */
    public final String getAid() {
        return this.aid;
    }

    public final void setAid(String aid) {
        this.aid = aid;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final String getPreferredName() {
        return this.preferredName;
    }

    public final void setPreferredName(String preferredName) {
        this.preferredName = preferredName;
    }

    /**
     * Returns the field as it is stored; because the field is public, outside code may have set it
     * directly without the setter.
     */
    public final String getAppTagsExtension() {
        return this.appTagsExtension;
    }

    public final void setPriorityIndicator(String priorityIndicator) {
        this.priorityIndicator = priorityIndicator;
    }

    public final String getEmvTagsExtension() {
        return this.emvTagsExtension;
    }

    public final void setLanguagePreference(String languagePreference) {
        this.languagePreference = languagePreference;
    }

    public final void setIssuerCodeTableIndex(String issuerCodeTableIndex) {
        this.issuerCodeTableIndex = issuerCodeTableIndex;
    }
}
