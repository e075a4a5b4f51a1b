/*
 * Carries a single numeric type attribute and no child elements. loadFromSoap reads the type
 * attribute from a parsed element, and getAttributeCount with getAttributeInfo expose it when
 * ksoap2 writes the object. The property methods report zero properties and return nothing.
 */
package com.valvidex.fcc.service;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class PowerControlOptionType extends AttributeContainer implements KvmSerializable {

    /**
     * ZERO by default, kept when the parsed element has no type attribute.
     */
    private java.math.BigInteger type = java.math.BigInteger.ZERO;
    
    public PowerControlOptionType() {
        super();
    }

    public java.math.BigInteger getType() {
        return type;
    }

    public void setType(java.math.BigInteger param) {
            this.type = param;
    }
    
    public int getPropertyCount() {
        return 0;
    }

    public void getPropertyInfo(int index, java.util.Hashtable ns, PropertyInfo info) {
    }

    public int getAttributeCount() {    
        return 1; // type
    }

    /**
     * Index 0 is the only attribute, and its value is set only if type is non-null.
     */
    public void getAttributeInfo(int index, AttributeInfo info) {
        if (index == 0) {
            info.name = "type";
            info.namespace = "http://www.glory.co.jp/bruebox.xsd";
            if (this.type != null) {
                info.setValue(this.type);
            }
        }
    }

    public Object getOriginalXmlSource() {
        return originalSource;
    }

    /**
     * The element last parsed by loadFromSoap, returned by getOriginalXmlSource and skipped by
     * Java serialization as transient.
     */
    private transient Object originalSource;

    /**
     * Null input changes nothing, and other input must be an AttributeContainer. Children of a
     * SoapObject pass through loadProperty, which stores nothing, so only the type attribute takes
     * effect.
     */
    public void loadFromSoap(Object element, ExtendedSoapSerializationEnvelope context) {
        if (element == null) {
            return;
        }

        AttributeContainer source  = (AttributeContainer) element;
        originalSource  = source;

        if (source instanceof SoapObject) {
            SoapObject soapObject = (SoapObject) source;

            int propertyCount = soapObject.getPropertyCount();

            for (int i = 0; i < propertyCount; i++) {
                loadProperty(soapObject.getPropertyInfo(i), soapObject, context);
            }
        }

        if (source.hasAttribute("type")) {
            Object attr = source.getAttribute("type");
            if (attr != null) {
                // Base-10 parse of the attribute text, so "2" gives 2. Non-numeric text throws
                // NumberFormatException and type keeps its value.
                this.type = new java.math.BigInteger(attr.toString());
            }
        }
    }

    public Object getProperty(int index) {
        return null;
    }

    public void setProperty(int index, Object source) {
    }

    /**
     * Reads the value but stores nothing and returns false for every property.
     */
    protected boolean loadProperty(PropertyInfo propertyInfo, SoapObject source, ExtendedSoapSerializationEnvelope context) {
        propertyInfo.getValue();
        return false;
    }

    public void getAttribute(int index, AttributeInfo info) {
        // nothing to do
    }

    public void setAttribute(AttributeInfo info) {
        //nothing to do
    }
}
