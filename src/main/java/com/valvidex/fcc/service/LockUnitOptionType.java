/*
 * Carries a single numeric type attribute and no child elements, read from and written to SOAP
 * through ksoap2. loadFromSoap still visits any child properties, but loadProperty keeps none of
 * them, so only the type attribute is taken. On output the serializer sees zero properties and one
 * attribute.
 */
package com.valvidex.fcc.service;

import java.math.BigInteger;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class LockUnitOptionType extends AttributeContainer implements KvmSerializable {
    /**
     * Defaults to zero, so a source without a type attribute leaves the value at zero rather than
     * null.
     */
    private BigInteger type = BigInteger.ZERO;
    private transient Object __source;

    public BigInteger getType() {
        return this.type;
    }

    public void setType(BigInteger value) {
        this.type = value;
    }

    /**
     * A null source is ignored, and a source that is not an AttributeContainer throws
     * ClassCastException at the cast.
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
        if (container.hasAttribute("type")) {
            Object attribute = container.getAttribute("type");
            if (attribute != null) {
                // For example, type="2" stores BigInteger 2, while non-numeric text makes the
                // constructor throw NumberFormatException; an absent attribute keeps the previous
                // value.
                this.type = new BigInteger(attribute.toString());
            }
        }
    }

    /**
     * Reads the value but stores nothing and returns false for every property name, so child
     * elements never change this object.
     */
    protected boolean loadProperty(PropertyInfo info, SoapObject soapObject, ExtendedSoapSerializationEnvelope envelope) {
        info.getValue();
        return false;
    }

    public Object getOriginalXmlSource() {
        return __source;
    }

    /**
     * A null type still names the attribute but leaves its value unset.
     */
    public void getAttributeInfo(int index, AttributeInfo info) {
        if (index == 0) {
            info.name = "type";
            info.namespace = "http://www.device-vendor.example/bruebox.xsd";
            if (this.type != null) {
                info.setValue(this.type);
            }
        }
    }

    public void getAttribute(int index, AttributeInfo info) {
    }

    public int getAttributeCount() {
        return 1;
    }

    public Object getProperty(int index) {
        return null;
    }

    public int getPropertyCount() {
        return 0;
    }

    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
    }

    public void setAttribute(AttributeInfo info) {
    }

    public void setProperty(int index, Object value) {
    }
}
