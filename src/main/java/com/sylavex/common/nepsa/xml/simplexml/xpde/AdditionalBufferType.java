/*
 * Holds a type string and a raw byte array through private accessors only, with no XML
 * annotations.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

public class AdditionalBufferType {
    private String type;
    private byte[] value;

    private String getType() {
        return this.type;
    }

    private void setType(String type) {
        this.type = type;
    }

    private void setValue(byte[] value) {
        this.value = value;
    }

    private byte[] getValue() {
        return this.value;
    }
}
