/*
 * Reads a SOAP response with Id, SeqNo and User child elements and a numeric result attribute into
 * fields, and serves the same fields back to the ksoap2 serializer. loadFromSoap copies children
 * through loadProperty first and parses result last. Serialization is index-driven: the counts
 * come first, then each property and the attribute are fetched by position. The field at each
 * index must be the same in getProperty and getPropertyInfo.
 */
package com.valvidex.fcc.service;

import java.math.BigInteger;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class LogoutUserResponseType extends AttributeContainer implements KvmSerializable {
    private String Id;
    private String SeqNo;
    private String User;
    /**
     * Initialised to zero so a missing result attribute gives zero, not null.
     */
    private BigInteger result = BigInteger.ZERO;
    /**
     * Excluded from Java serialization by transient; it stores the element last loaded, for
     * getOriginalXmlSource.
     */
    private transient Object __source;

    public String getId() {
        return this.Id;
    }

    public void setId(String value) {
        this.Id = value;
    }

    public String getSeqNo() {
        return this.SeqNo;
    }

    public void setSeqNo(String value) {
        this.SeqNo = value;
    }

    public String getUser() {
        return this.User;
    }

    public void setUser(String value) {
        this.User = value;
    }

    public BigInteger getResult() {
        return this.result;
    }

    public void setResult(BigInteger value) {
        this.result = value;
    }

    /**
     * Null input returns immediately, and a non-AttributeContainer input throws
     * ClassCastException. Since children are read before the attribute, an unparseable result
     * throws after the three string fields were set.
     */
    public void loadFromSoap(Object source, ExtendedSoapSerializationEnvelope envelope) {
        if (source == null) {
            return;
        }
        AttributeContainer container = (AttributeContainer) source;
        __source = container;
        // Only a SoapObject has children to walk; other containers go directly to the attribute.
        if ((container instanceof SoapObject)) {
            SoapObject soapObject = (SoapObject) container;
            int propertyCount = soapObject.getPropertyCount();
            for (int i = 0; i < propertyCount; i++) {
                PropertyInfo propertyInfo = soapObject.getPropertyInfo(i);
                loadProperty(propertyInfo, soapObject, envelope);
            }
        }
        // For example, result="1" stores BigInteger 1. Non-numeric text throws
        // NumberFormatException, and a missing attribute leaves the current value untouched.
        if (container.hasAttribute("result")) {
            Object attribute = container.getAttribute("result");
            if (attribute != null) {
                this.result = new BigInteger(attribute.toString());
            }
        }
    }

    /**
     * Case-sensitive equality picks the field and returns true for Id, SeqNo or User and false
     * otherwise; loadFromSoap ignores the return value. A null value changes nothing. A primitive
     * or String is stored as text, and any other value type sets the empty string.
     */
    protected boolean loadProperty(PropertyInfo info, SoapObject soapObject, ExtendedSoapSerializationEnvelope envelope) {
        Object value = info.getValue();
        if (info.name.equals("Id")) {
            if (value != null) {
                if ((value instanceof SoapPrimitive)) {
                    SoapPrimitive primitive = (SoapPrimitive) value;
                    if (primitive.toString() != null) {
                        this.Id = primitive.toString();
                    }
                } else if ((value instanceof String)) {
                    this.Id = ((String) value);
                } else {
                    this.Id = "";
                }
            }
            return true;
        }
        if (info.name.equals("SeqNo")) {
            if (value != null) {
                if ((value instanceof SoapPrimitive)) {
                    SoapPrimitive primitive = (SoapPrimitive) value;
                    if (primitive.toString() != null) {
                        this.SeqNo = primitive.toString();
                    }
                } else if ((value instanceof String)) {
                    this.SeqNo = ((String) value);
                } else {
                    this.SeqNo = "";
                }
            }
            return true;
        }
        if (info.name.equals("User")) {
            if (value != null) {
                if ((value instanceof SoapPrimitive)) {
                    SoapPrimitive primitive = (SoapPrimitive) value;
                    if (primitive.toString() != null) {
                        this.User = primitive.toString();
                    }
                } else if ((value instanceof String)) {
                    this.User = ((String) value);
                } else {
                    this.User = "";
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
     * Index 0 is the one attribute that getAttributeCount reports; when result is null the name is
     * set but no value.
     */
    public void getAttributeInfo(int index, AttributeInfo info) {
        if (index == 0) {
            info.name = "result";
            info.namespace = "http://www.device-vendor.example/bruebox.xsd";
            if (this.result != null) {
                info.setValue(this.result);
            }
        }
    }

    public void getAttribute(int index, AttributeInfo info) {
    }

    public int getAttributeCount() {
        return 1;
    }

    /**
     * Indexes must match those in getPropertyInfo; anything beyond 2 returns null.
     */
    public Object getProperty(int index) {
        if (index == 0) {
            // an unset Id is skipped during serialization
            return this.Id == null ? SoapPrimitive.NullSkip : this.Id;
        }
        if (index == 1) {
            // Null SeqNo or User values go out as null rather than being skipped like Id.
            return this.SeqNo;
        }
        if (index == 2) {
            return this.User;
        }
        return null;
    }

    public int getPropertyCount() {
        return 3;
    }

    /**
     * Each of the three properties is typed as a string in the schema namespace; other indexes
     * leave info unchanged.
     */
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        if (index == 0) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Id";
            info.namespace = "http://www.device-vendor.example/bruebox.xsd";
        } else if (index == 1) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "SeqNo";
            info.namespace = "http://www.device-vendor.example/bruebox.xsd";
        } else if (index == 2) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "User";
            info.namespace = "http://www.device-vendor.example/bruebox.xsd";
        }
    }

    public void setAttribute(AttributeInfo info) {
    }

    public void setProperty(int index, Object value) {
    }
}
