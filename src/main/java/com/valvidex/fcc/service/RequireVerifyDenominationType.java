/*
 * Holds one denomination entry of a verify request: an optional Cash child element plus devid and
 * val attributes, both BigIntegers that default to zero. loadFromSoap fills Cash from the child
 * elements through loadProperty, then parses the two attributes. For writing, the KvmSerializable
 * methods expose Cash as the only child element, and getAttributeCount and getAttributeInfo expose
 * devid and val as attributes in the schema namespace.
 */
package com.valvidex.fcc.service;

import java.math.BigInteger;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class RequireVerifyDenominationType extends AttributeContainer implements KvmSerializable {

    private transient Object __source;

    private CashType Cash;
    private java.math.BigInteger devid;
    private java.math.BigInteger val;

    /**
     * The zeros remain whenever the incoming XML omits an attribute, because loadFromSoap
     * overwrites a field only when that attribute is present.
     */
    public RequireVerifyDenominationType() {
        this.devid = BigInteger.ZERO;
        this.val = BigInteger.ZERO;
    }

    public CashType getCash() {
        return Cash;
    }

    public void setCash(CashType Cash) {
        this.Cash = Cash;
    }

    public java.math.BigInteger getDevid() {
        return devid;
    }

    public void setDevid(java.math.BigInteger devid) {
        this.devid = devid;
    }

    public java.math.BigInteger getVal() {
        return val;
    }

    public void setVal(java.math.BigInteger val) {
        this.val = val;
    }

    /**
     * No field is reset first, so on a reused instance a value missing from the new source keeps
     * its earlier value. Attribute text is parsed with new BigInteger: "12" gives 12, while
     * non-numeric text throws NumberFormatException.
     */
    public void loadFromSoap(java.lang.Object source, ExtendedSoapSerializationEnvelope envelope) {
        if (source == null)
            return;

        AttributeContainer __soap = (AttributeContainer) source;
        __source = __soap;

        // Only a SoapObject carries child elements. A bare AttributeContainer skips straight to
        // the attributes.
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
     * Returns true for the one recognised name, "Cash", even when its value is null and nothing is
     * set. loadFromSoap does not use the result.
     */
    protected boolean loadProperty(PropertyInfo info, SoapObject soapObject, ExtendedSoapSerializationEnvelope envelope) {
        Object __objProperty = info.getValue();

        if (info.name.equals("Cash")) {
            if (__objProperty != null) {
                Cash = (CashType) envelope.get(__objProperty, CashType.class, false);
            }

            return true;
        }

        return false;
    }

    public java.lang.Object getOriginalXmlSource() {
        return __source;
    }


    /**
     * Only index 0 maps to a value. A null Cash is returned as NullSkip, so ksoap2 omits the
     * element instead of writing an empty one. Other indexes give null.
     */
    public java.lang.Object getProperty(int propertyIndex) {

        switch (propertyIndex) {
            case 0:
                return Cash != null ? Cash : SoapPrimitive.NullSkip;
        }

        return null;
    }


    public void setProperty(int index, java.lang.Object value) {
    }


    public int getPropertyCount() {
        return 1;
    }


    public void getPropertyInfo(int propertyIndex, java.util.Hashtable properties, PropertyInfo info) {
        switch (propertyIndex) {
            case 0:
                info.type = CashType.class;
                info.name = "Cash";
                info.namespace = "";
                break;
            default:
                break;
        }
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
     * A null field leaves the AttributeInfo value unset. Indexes other than 0 and 1 change
     * nothing.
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
