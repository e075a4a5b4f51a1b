/*
 * Reads and writes a SOAP element that carries no child values, only a numeric type attribute.
 * loadFromSoap keeps the raw source and parses the type attribute into a BigInteger, and
 * getAttributeCount with getAttributeInfo expose it for writing, while the property methods report
 * zero properties.
 */
package com.valvidex.fcc.service;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class CollectOptionType extends AttributeContainer
    implements KvmSerializable {
    private transient Object __source;
    /**
     * Stays zero when no type attribute is present or its value is null.
     */
    private java.math.BigInteger type = java.math.BigInteger.ZERO;

    public CollectOptionType() {
        super();
    }

    // AttributeAccessors
    public java.math.BigInteger getType() {
        return type;
    }

    public void setType(java.math.BigInteger type) {
        this.type = type;
    }

    /**
     * A null source is ignored, and a source that is not an AttributeContainer throws
     * ClassCastException. Child properties of a SoapObject are passed to loadProperty, but none of
     * them are kept.
     */
    public void loadFromSoap(Object source,
        ExtendedSoapSerializationEnvelope envelope) {
        if (source == null) {
            return;
        }

        AttributeContainer inObj = (AttributeContainer) source;
        __source = inObj;

        if (inObj instanceof SoapObject) {
            SoapObject soapObject = (SoapObject) inObj;
            int size = soapObject.getPropertyCount();

            for (int i = 0; i < size; i++) {
                PropertyInfo info = soapObject.getPropertyInfo(i);
                loadProperty(info, soapObject, envelope);
            }
        }

        if (inObj.hasAttribute("type")) {
            java.lang.Object obj = inObj.getAttribute("type");

            if (obj != null) {
                // Parses the attribute text as a base-10 integer; non-numeric text throws
                // NumberFormatException and type keeps its old value.
                type = new java.math.BigInteger(obj.toString());
            }
        }
    }

    /**
     * Reads the value but always returns false, so every child element is ignored.
     */
    protected boolean loadProperty(PropertyInfo info, SoapObject soapObject,
        ExtendedSoapSerializationEnvelope envelope) {
        info.getValue();

        return false;
    }

    public Object getOriginalXmlSource() {
        return __source;
    }

    // methods for KvmSerializable
    public Object getProperty(int index) {
        return null;
    }

    public int getPropertyCount() {
        // Reports no child properties to write.
        return 0;
    }

    public void getPropertyInfo(int index,
        Hashtable properties, PropertyInfo info) {
    }

    public void setProperty(int index, Object value) {
    }

    // methods for AttributeContainer
    public int getAttributeCount() {
        return 1;
    }

    public void getAttribute(int index, AttributeInfo info) {
    }

    /**
     * Index 0 names the type attribute, and its value is copied only when type is non-null; other
     * indices leave info untouched.
     */
    public void getAttributeInfo(int index, AttributeInfo info) {
        if (index == 0) {
            info.name = "type";
            info.namespace = "http://www.cashdevice.example/bruebox.xsd";

            if (type != null) {
                info.setValue(type);
            }
        }
    }

    public void setAttribute(AttributeInfo info) {
    }
}
