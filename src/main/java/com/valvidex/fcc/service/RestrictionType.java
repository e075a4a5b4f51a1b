/*
 * Represents one restriction as a single BigInteger stacker attribute with no child elements.
 * loadFromSoap hands any child elements to loadProperty, which maps none of them, and then parses
 * the stacker attribute. For writing, the type reports zero child elements and exposes stacker as
 * its one attribute.
 */
package com.valvidex.fcc.service;

import java.math.BigInteger;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class RestrictionType extends AttributeContainer implements KvmSerializable {

    private transient Object __source;

    private java.math.BigInteger stacker;

    /**
     * Zero stays when the source lacks a stacker attribute.
     */
    public RestrictionType() {
        this.stacker = BigInteger.ZERO;
    }

    public java.math.BigInteger getStacker() {
        return stacker;
    }

    public void setStacker(java.math.BigInteger stacker) {
        this.stacker = stacker;
    }

    /**
     * Earlier values are not cleared, so only a present attribute changes stacker. The text is
     * parsed by new BigInteger: "2" gives 2, while non-integer text throws NumberFormatException.
     * A non-null source that is not an AttributeContainer fails at the cast.
     */
    public void loadFromSoap(java.lang.Object source, ExtendedSoapSerializationEnvelope envelope) {
        if (source == null)
            return;

        AttributeContainer __soap = (AttributeContainer) source;
        __source = __soap;

        if (__soap instanceof SoapObject) {
            SoapObject __soapObject = (SoapObject) __soap;
            int __length = __soapObject.getPropertyCount();

            for (int __i = 0; __i < __length; ++__i) {
                PropertyInfo __info = __soapObject.getPropertyInfo(__i);
                loadProperty(__info, __soapObject, envelope);
            }
        }

        // Attribute: stacker
        if (__soap.hasAttribute("stacker")) {
            Object __objAttribute = __soap.getAttribute("stacker");
            if (__objAttribute != null) {
                stacker = new BigInteger(__objAttribute.toString());
            }
        }
    }

    /**
     * Returns false for every element, since a restriction carries no mapped child elements.
     */
    protected boolean loadProperty(PropertyInfo info, SoapObject soapObject, ExtendedSoapSerializationEnvelope envelope) {
        info.getValue();
        return false;
    }

    public java.lang.Object getOriginalXmlSource() {
        return __source;
    }


    public java.lang.Object getProperty(int propertyIndex) {
        return null;
    }


    public void setProperty(int index, java.lang.Object value) {
    }


    /**
     * Reporting zero child elements means a restriction is written with its attribute only.
     */
    public int getPropertyCount() {
        return 0;
    }


    public void getPropertyInfo(int propertyIndex, java.util.Hashtable properties, PropertyInfo info) {
    }


    /**
     * Matches the single case in getAttributeInfo.
     */
    public int getAttributeCount() {
        return 1;
    }


    public void getAttribute(int index, AttributeInfo attributeInfo) {
    }


    public void setAttribute(AttributeInfo attributeInfo) {
    }


    /**
     * A null stacker leaves the value unset. Any index other than 0 changes nothing.
     */
    public void getAttributeInfo(int index, AttributeInfo attributeInfo) {

        switch (index) {
            case 0: {
                attributeInfo.name = "stacker";
                attributeInfo.namespace = "http://www.glory.co.jp/bruebox.xsd";

                if (stacker != null) {
                    attributeInfo.setValue(stacker);
                }
                break;
            }
        }
    }
}
