/*
 * Holds three plain strings describing a data container: its type, a name and a preferred name.
 * The class has no XML annotations. Its values are reached only through private getters and
 * setters, which assign and return the fields unchanged with no checks on null or empty input.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

public class DataContainerType {
    private String containerType;
    private String name;
    private String preferredName;

    /**
     * @see DataContainerType#containerType
     */
    @SuppressWarnings("unused")
    private String getContainerType() {
        // DataContainerType.this is simply the current instance, because the class is top-level.
        return DataContainerType.this.containerType;
    }

    /**
     * @see DataContainerType#containerType
     */
    @SuppressWarnings("unused")
    private void setContainerType(String containerType) {
            this.containerType = containerType;
    }

    /**
     * @see DataContainerType#name
     */
    @SuppressWarnings("unused")
    private String getName() {
        return DataContainerType.this.name;
    }

    /**
     * @see DataContainerType#name
     */
    @SuppressWarnings("unused")
    private void setName(String name) {
        // The name and the preferred name are stored separately; nothing here falls back from one
        // to the other.
        this.name = name;
    }

    /**
     * @see DataContainerType#preferredName
     */
    @SuppressWarnings("unused")
    private String getPreferredName() {
        return DataContainerType.this.preferredName;
    }

    /**
     * @see DataContainerType#preferredName
     */
    @SuppressWarnings("unused")
    private void setPreferredName(String preferredName) {
        this.preferredName = preferredName;
    }

}
