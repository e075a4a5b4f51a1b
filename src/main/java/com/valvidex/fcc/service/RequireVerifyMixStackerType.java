/*
 * Describes one mix-stacker entry as two BigInteger attributes, devid and val, with no child
 * elements. loadFromSoap passes any child elements to loadProperty, which recognises none, and
 * then parses the two attributes. Writing goes through getAttributeCount and getAttributeInfo,
 * because getPropertyCount reports zero child elements.
 */
package com.valvidex.fcc.service;

import java.math.BigInteger;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class RequireVerifyMixStackerType extends AttributeContainer implements KvmSerializable {

    private transient Object __source;

    private BigInteger devid;
    private BigInteger val;

    /**
     * Zero is kept when the source has no such attribute.
     */
    public RequireVerifyMixStackerType() {
        this.devid = BigInteger.ZERO;
        this.val = BigInteger.ZERO;
    }

    public BigInteger getDevid() {
        return devid;
    }

    public void setDevid(BigInteger devid) {
        this.devid = devid;
    }

    public BigInteger getVal() {
        return val;
    }

    public void setVal(BigInteger val) {
        this.val = val;
    }

    /**
     * Nothing is reset before loading, so a missing attribute leaves the current value. Attribute
     * text goes through new BigInteger: "7" becomes 7, while "7.5" throws NumberFormatException. A
     * non-null source that is not an AttributeContainer fails at the cast.
     */
    public void loadFromSoap(Object source, ExtendedSoapSerializationEnvelope envelope) {
        if (source == null) {
            return;
        }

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

        // Attribute: devid
        if (__soap.hasAttribute("devid")) {
            Object __objAttribute = __soap.getAttribute("devid");
            if (__objAttribute != null) {
                devid = new BigInteger(__objAttribute.toString());
            }
        }

        // Attribute: val
        if (__soap.hasAttribute("val")) {
            Object __objAttribute = __soap.getAttribute("val");
            if (__objAttribute != null) {
                val = new BigInteger(__objAttribute.toString());
            }
        }
    }

    /**
     * Returns false for every element, because this type maps no child element names to fields.
     */
    protected boolean loadProperty(PropertyInfo info, SoapObject soapObject, ExtendedSoapSerializationEnvelope envelope) {
        info.getValue();
        return false;
    }

    public Object getOriginalXmlSource() {
        return __source;
    }


    public Object getProperty(int propertyIndex) {
        return null;
    }


    public void setProperty(int index, Object value) {
    }


    /**
     * With zero child elements, the entry is written with attributes only.
     */
    public int getPropertyCount() {
        return 0;
    }


    public void getPropertyInfo(int propertyIndex, java.util.Hashtable properties, PropertyInfo info) {
    }


    /**
     * In getAttributeInfo, index 0 is devid and index 1 is val.
     */
    public int getAttributeCount() {
        return 2;
    }


    public void getAttribute(int index, AttributeInfo attributeInfo) {
    }


    public void setAttribute(AttributeInfo attributeInfo) {
    }


    /**
     * A null field leaves the value unset. Indexes other than 0 and 1 leave the AttributeInfo
     * untouched.
     */
    public void getAttributeInfo(int index, AttributeInfo attributeInfo) {

        switch (index) {
            case 0: {
                attributeInfo.name = "devid";
                attributeInfo.namespace = "http://www.glory.co.jp/bruebox.xsd";

                if (devid != null) {
                    attributeInfo.setValue(devid);
                }
                break;
            }
            case 1: {
                attributeInfo.name = "val";
                attributeInfo.namespace = "http://www.glory.co.jp/bruebox.xsd";

                if (val != null) {
                    attributeInfo.setValue(val);
                }
                break;
            }
        }
    }
}
