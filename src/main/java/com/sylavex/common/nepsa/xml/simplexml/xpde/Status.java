/*
 * Maps a status: a required result attribute and any number of extended result strings, each
 * written as its own extendedResultList element with the string as its text.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

/**
 * This class defines the content of a status.
 *
 */
@SuppressWarnings(value = { "unused" })
public class Status {
    // Kept as free text; nothing here checks it against ResultEnumeration, and a missing attribute
    // makes reading fail.
    @Attribute(required = true)
    public String result;

    @ElementList (entry = "extendedResultList", inline = true, required = false)
    public List<String> extendedResultList = new ArrayList<>();

    /**
     * Empty constructor
     */
    public Status () {
    }

    private void setResult(String result) {
        this.result = result;
    }

    private void setExtendedResultList(List<String> extendedResultList) {
        this.extendedResultList = extendedResultList;
    }

    /**
     * returns extendedResultList
     */
    public final List<String> getExtendedResultList() {
        return this.extendedResultList;
    }

    /**
     * returns result
     */
    public final String getResult() {
        return this.result;
    }
}
