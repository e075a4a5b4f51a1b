/*
 * Binds one key/value pair to two XML attributes, both required, so Simple XML rejects a property
 * element that lacks either one.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Attribute;

public class Property {


    @Attribute(required = true)
    public String key;

    @Attribute(required = true)
    public String value;


    public final String getKey() {
        return key;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final String getValue() {
        return value;
    }

    public final void setValue(String value) {
        this.value = value;
    }
}
