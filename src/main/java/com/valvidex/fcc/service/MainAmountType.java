/*
 * Holds an Amount child element as text and a cc attribute, converting both between SOAP and Java
 * through ksoap2. loadFromSoap hands each child to loadProperty, which keeps only Amount, and then
 * copies cc. On output the serializer sees one property and one attribute, each at index 0. Amount
 * stays a string, so no numeric parsing or range check happens here.
 */
package com.valvidex.fcc.service;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class MainAmountType extends AttributeContainer implements KvmSerializable {
    private String Amount;
    /**
     * Unlike Amount, this value travels as an XML attribute rather than a child element.
     */
    private String cc;
    private transient Object __source;

    public String getAmount() {
        return this.Amount;
    }

    public void setAmount(String value) {
        this.Amount = value;
    }

    public String getCc() {
        return this.cc;
    }

    public void setCc(String value) {
        this.cc = value;
    }

    /**
     * A null source is ignored; any other source must be an AttributeContainer or the cast throws
     * ClassCastException. Amount is loaded from the children before cc is read from the
     * attributes.
     */
    public void loadFromSoap(Object source, ExtendedSoapSerializationEnvelope envelope) {
        if (source == null) {
            return;
        }
        AttributeContainer container = (AttributeContainer) source;
        __source = container;
        if ((container instanceof SoapObject)) {
            SoapObject soapObject = (SoapObject) container;
            int propertyCount = soapObject.getPropertyCount();
            for (int i = 0; i < propertyCount; i++) {
                PropertyInfo propertyInfo = soapObject.getPropertyInfo(i);
                loadProperty(propertyInfo, soapObject, envelope);
            }
        }
        if (container.hasAttribute("cc")) {
            Object attribute = container.getAttribute("cc");
            if (attribute != null) {
                // Stored as plain text with no parsing, so any attribute value is accepted and
                // nothing can throw here; an absent or null attribute keeps the earlier value.
                this.cc = attribute.toString();
            }
        }
    }

    /**
     * Returns true only when the element is named exactly Amount; the caller ignores the flag. A
     * null value leaves Amount unchanged. A primitive or String is stored as its text, so a
     * primitive "12.50" gives "12.50", and any other value type sets the empty string.
     */
    protected boolean loadProperty(PropertyInfo info, SoapObject soapObject, ExtendedSoapSerializationEnvelope envelope) {
        Object value = info.getValue();
        if (info.name.equals("Amount")) {
            if (value != null) {
                if ((value instanceof SoapPrimitive)) {
                    SoapPrimitive primitive = (SoapPrimitive) value;
                    if (primitive.toString() != null) {
                        this.Amount = primitive.toString();
                    }
                } else if ((value instanceof String)) {
                    this.Amount = ((String) value);
                } else {
                    this.Amount = "";
                }
            }
            return true;
        }
        return false;
    }

    public Object getOriginalXmlSource() {
        return __source;
    }

    /**
     * A null cc still names the attribute but leaves its value unset.
     */
    public void getAttributeInfo(int index, AttributeInfo info) {
        if (index == 0) {
            info.name = "cc";
            info.namespace = "http://www.device-vendor.example/bruebox.xsd";
            if (this.cc != null) {
                info.setValue(this.cc);
            }
        }
    }

    public void getAttribute(int index, AttributeInfo info) {
    }

    public int getAttributeCount() {
        return 1;
    }

    /**
     * A null Amount is returned as null rather than skipped, and any index other than 0 yields
     * null.
     */
    public Object getProperty(int index) {
        if (index == 0) {
            return this.Amount;
        }
        return null;
    }

    public int getPropertyCount() {
        return 1;
    }

    /**
     * Only index 0 is described, in step with getPropertyCount returning 1.
     */
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        if (index == 0) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Amount";
            info.namespace = "http://www.device-vendor.example/bruebox.xsd";
        }
    }

    public void setAttribute(AttributeInfo info) {
    }

    public void setProperty(int index, Object value) {
    }
}
